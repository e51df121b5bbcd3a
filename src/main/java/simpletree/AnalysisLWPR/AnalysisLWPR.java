/*
 * Runs a ten-round experiment that retrains an LWPR classifier on instances it got wrong and
 * measures how classification changes. main reads a data matrix and a tree model, then groups the
 * ids of valid instances whose "ClassMatch LWPR Class 1" scalar is 2 by their "cdata" ground-truth
 * value. Each round picks a sample of those ids and feeds their rows into a freshly loaded LWPR
 * model, which it saves. It then labels every valid instance into a new "LWPR Class i" scalar and
 * compares those labels with "cdata". The round's metrics go into the static arrays at index i,
 * and the text report is appended to the result file. The arrays must be allocated in main before
 * analyzeResults or getAverageResults run, and analyzeResults depends on the scalar that
 * classifyDataset added for the same round.
 */
package simpletree.AnalysisLWPR;

import classifiers.analysis.DataAnalysis;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeMap;

import lwpr.LWPRInterface;
import lwpr.LWPRMulti;
import lwpr.LWPROAA;
import lwpr.util.LWPRSample;
import lwpr.util.LWPRUtil;

import matrix.AbstractMatrix;
import matrix.AbstractVector;
import matrix.MatrixFactory;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import projection.model.Scalar;

import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;
import simpletree.model.bin.BINSimpleTreeModelReaderComp;

import visualizationbasics.model.AbstractInstance;

public class AnalysisLWPR {

    /**
     * Per-round results, allocated with 10 slots in main and indexed by round number, so they must
     * match the ten-iteration loop.
     */
    public static int[] matchings;
    public static int[] nonMatchings;
    public static float[] accuracies;
    public static float[] precisions;
    public static float[] recalls;
    public static int technique = 1;
    /**
     * Selects the LWPR variant: 0 loads LWPROAA and saves ".ind" files, and 1 loads LWPRMulti and
     * saves ".bin" files.
     */
    public static int method = 0;
    public static String resultFilename = "resultAnalysisLWPR_ALL_OAA";
    public static String originalMatrixFilename = "D:\\Doutorado\\PLS\\Testes LWPR\\ALL\\ALL_63_2769_Test.data";
    public static String treeModelFilename = "D:\\Doutorado\\PLS\\Testes LWPR\\ALL\\Teste01\\Models OAA\\ModelClassifiedFromTrainingSet.bmodel";
    public static String lwprModelFilename = "D:\\Doutorado\\PLS\\Testes LWPR\\ALL\\Teste01\\Models OAA\\ModelFromTrainingSet\\ModelFromTrainingSet.ind";
    /**
     * Ground-truth "cdata" values that getRandomInstances draws misclassified ids from.
     */
    public static float[] classes = {2,3,8,4,0};
    /**
     * Number of ids getRandomInstances aims to draw per round.
     */
    public static int size = 20;
    public static String updatedModelsPath = "D:\\Doutorado\\PLS\\Testes LWPR\\ALL\\Teste01\\Models OAA\\RandomModels";
    

    public static void main(String[] args) throws IOException {
        // Exactly five arguments replace the default paths in order: data matrix, tree model, LWPR
        // model, output folder for updated models, and result file; any other count keeps the
        // defaults.
        if (args.length == 5) {
            originalMatrixFilename = args[0];
            treeModelFilename = args[1];
            lwprModelFilename = args[2];
            updatedModelsPath = args[3];
            resultFilename = args[4];
        }
        
        
        System.out.println("Reading the Original Matrix...");
        AbstractMatrix originalMatrix = MatrixFactory.getInstance(originalMatrixFilename);
        if (originalMatrix == null) {
            return;
        }

        //Read tree model
        System.out.println("Reading the tree model...");
        BINSimpleTreeModelReaderComp bmlc = new BINSimpleTreeModelReaderComp();
        bmlc.setFilename(treeModelFilename);
        bmlc.execute();
        SimpleTreeModel model = bmlc.output();
        if (model == null) {
            return;
        }
        
        //Create Map with miss classified instances
        System.out.println("Mapping misclassified instances...");
        Scalar currentClassMatchScalar = model.getScalarByName("ClassMatch LWPR Class 1");
        Scalar gtScalar = model.getScalarByName("cdata");
        TreeMap<Float, ArrayList<Integer>> mapMisClassifiedInstances = new TreeMap<Float, ArrayList<Integer>>();
        ArrayList<AbstractInstance> validInstances = model.getValidInstances();
        for (int i = 0; i < validInstances.size(); i++) {
            SimpleTreeInstance ti = (SimpleTreeInstance) validInstances.get(i);
            // Value 2 is what analyzeResults writes for a non-matching instance, while 1 means
            // matching and 0 means invalid.
            if (ti.getScalarValue(currentClassMatchScalar) == 2) {
                if (!mapMisClassifiedInstances.containsKey(ti.getScalarValue(gtScalar))) {
                    mapMisClassifiedInstances.put(ti.getScalarValue(gtScalar), new ArrayList<Integer>());
                }
                // Each id lands in a single list, the one keyed by its own ground-truth value.
                mapMisClassifiedInstances.get(ti.getScalarValue(gtScalar)).add(ti.getId());
            }
        }
               
        matchings = new int[10];
        nonMatchings = new int[10];
        accuracies = new float[10];
        precisions = new float[10];
        recalls = new float[10];
        
        //Do a loop here      
        String result = "";
        // Ten rounds fill indexes 0 to 9 of the result arrays, and each round draws a new random
        // sample.
        for (int i = 0; i < 10; i++) {
        
            System.out.println("Iteracao " + i);
            System.out.println("--- Selecting random instances...");
            ArrayList<Integer> ids = getRandomInstances(mapMisClassifiedInstances, classes, size);
            
            System.out.println("--- Updating LWPR model...");
            // A new LWPR model is read from the same file in every iteration, so updates never
            // carry over between iterations. Any method other than 0 or 1 leaves lwprModel null.
            LWPRInterface lwprModel = null;
            switch (method) {
                case 0: 
                    lwprModel = new LWPROAA(lwprModelFilename);
                    break;
                case 1:
                    lwprModel = new LWPRMulti(lwprModelFilename);
                    break;
            }
            
            // The order matters: classifyDataset adds the "LWPR Class i" scalar that
            // analyzeResults reads back under the same round index.
            LWPRInterface updatedModel = updateModel(originalMatrix, model, lwprModel, ids, i);
            System.out.println("--- Classifying with updated model...");
            classifyDataset(originalMatrix, updatedModel, model, i);
                       
            System.out.println("--- Analyzing results...");
            result = analyzeResults(model, i);
            System.out.println(result);
            writeResultFile(resultFilename, result);
            
        }
        
        System.out.println("Calculating average results...");
        // Averages are reported as percentages of the valid instance count from the tree model.
        result = getAverageResults(model.getValidInstances().size());
        System.out.println(result);
        writeResultFile(resultFilename, result);
        
    }

    /**
     * Draws size/classes.length ids from each listed class that has misclassified ids. Then it
     * tops up from randomly chosen classes until it has size ids, with no id repeated. For
     * example, size 20 with 5 classes gives 4 per class, and size 22 adds 2 more at random. A
     * class with fewer ids gives all it has, and when the listed classes hold fewer than size ids
     * in all, every one of them is returned.
     */
    public static ArrayList<Integer> getRandomInstances(TreeMap<Float, ArrayList<Integer>> mapMissClassifiedInstances, float[] classes, int size) {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        Random r = new Random();
        int available = 0;
        for (int c = 0; c < classes.length; c++) {
            ArrayList<Integer> missClassified = mapMissClassifiedInstances.get(classes[c]);
            if (missClassified != null) {
                available += missClassified.size();
                // Taking at most size/classes.length and at most the list length keeps the
                // rejection loop below finite, since an unused id is always left. For example, a
                // class with only 2 ids gives both, even when 4 are wanted.
                for (int i = 0; i < size / classes.length && i < missClassified.size(); i++) {
                    int index = r.nextInt(missClassified.size());
                    while (ret.contains(missClassified.get(index))) {
                        index = r.nextInt(missClassified.size());
                    }
                    ret.add(missClassified.get(index));
                }
            }
        }

        // Capping the target at the number of available ids lets the loop end once every listed id
        // is taken. For example, 18 drawn of 20 wanted means two more draws from classes that
        // still have unused ids.
        while (ret.size() < Math.min(size, available)) {
            int index = r.nextInt(classes.length);
            ArrayList<Integer> missClassified = mapMissClassifiedInstances.get(classes[index]);
            // Classes with no ids, or whose ids are all taken already, are skipped and another
            // class is drawn.
            if (missClassified != null && !ret.containsAll(missClassified)) {
                index = r.nextInt(missClassified.size());
                while (ret.contains(missClassified.get(index))) {
                    index = r.nextInt(missClassified.size());
                }
                ret.add(missClassified.get(index));
            }
        }
        return ret;
    }

    public static LWPRInterface updateModel(AbstractMatrix originalMatrix, SimpleTreeModel model, LWPRInterface lwprModel, ArrayList<Integer> selectedInstances, int indexSc) {

        // Samples already stored with the model are loaded so new ones can be added and saved with
        // it.
        HashMap<Integer, LWPRSample> samples = lwprModel.readSamples();
        if (lwprModel != null) {
            // Between 4 and 1999 ids, the model sees the whole selection 20 times, each pass in a
            // fresh random order from LWPRUtil.randomPermutation. Other sizes get a single pass in
            // the order given.
            if (selectedInstances.size() > 3 && selectedInstances.size() < 2000) {
                for (int iter = 0; iter < 20; iter++) {
                    Integer[] indexes = LWPRUtil.randomPermutation(selectedInstances.size());
                    for (int i = 0; i < indexes.length; i++) {
                        SimpleTreeInstance ti = model.getInstanceById(selectedInstances.get(indexes[i]));
                        if (ti != null) {
                            // The matrix row is found by the id's position in the matrix id list,
                            // not by the id itself.
                            AbstractVector row = originalMatrix.getRow(originalMatrix.getIds().indexOf(ti.getId()));
                            if (row != null) {
                                // The instance's "cdata" ground-truth value is the training target
                                // for its data row.
                                lwprModel.updateModel(row.toArray(), ti.getScalarValue(model.getScalarByName("cdata")), samples);
                                // The sample is keyed by instance id, so an id seen on several
                                // passes keeps one entry.
                                samples.put(ti.getId(), new LWPRSample(ti.getId(), ti.getScalarValue(model.getScalarByName("cdata")), originalMatrix.getRow(originalMatrix.getIds().indexOf(ti.getId())).toArray()));
                            }
                        }
                    }

                }
            } else {
                for (int i = 0; i < selectedInstances.size(); i++) {
                    SimpleTreeInstance ti = model.getInstanceById(selectedInstances.get(i));
                    if (ti != null) {
                        AbstractVector row = originalMatrix.getRow(originalMatrix.getIds().indexOf(ti.getId()));
                        if (row != null) {
                            lwprModel.updateModel(row.toArray(), ti.getScalarValue(model.getScalarByName("cdata")), samples);
                            samples.put(ti.getId(), new LWPRSample(ti.getId(), ti.getScalarValue(model.getScalarByName("cdata")), originalMatrix.getRow(originalMatrix.getIds().indexOf(ti.getId())).toArray()));
                        }
                    }
                }
            }
        }

        switch (method) {
            case 0:
                // The file name carries the round index, so each round writes its own model file.
                lwprModel.saveBinary(updatedModelsPath + File.separator + "LWPRModel_update_" + indexSc + ".ind", samples);
                break;
            case 1:
                lwprModel.saveBinary(updatedModelsPath + File.separator + "LWPRModel_update_" + indexSc  + ".bin", samples);
                break;
        }
        
        // The same model object is returned after being updated in place.
        return lwprModel;

    }

    public static void classifyDataset(AbstractMatrix originalMatrix, LWPRInterface lwprModel, SimpleTreeModel model, int indexSc) {
        
        //Classify original instances
        if (lwprModel != null) {
            // One new scalar per round, named with the round index that analyzeResults looks up.
            Scalar lwprScalar = model.addScalar("LWPR Class " + indexSc);
            for (int i = 0; i < model.getValidInstances().size(); i++) {
                SimpleTreeInstance ti = (SimpleTreeInstance) model.getValidInstances().get(i);
                if (ti != null) {
                    AbstractVector row = originalMatrix.getRow(originalMatrix.getIds().indexOf(ti.getId()));
                    if (row != null) {
                        double[] response = lwprModel.predict(row.toArray(), 0.001f);
                        if (response != null) {
                            int klass = 0;
                            double resp = response[0];
                            // Picks the index of the largest response, and a tie keeps the lower
                            // index. For example, {0.2, 0.7, 0.7} gives index 1, which
                            // getModelClass turns back into a class value.
                            for (int j = 1; j < response.length; j++) {
                                if (response[j] > resp) {
                                    resp = response[j];
                                    klass = j;
                                }
                            }
                            ti.setScalarValue(lwprScalar, lwprModel.getModelClass(klass));
                        }
                    }
                }
            }
        }
        
    }
   
    public static String analyzeResults(SimpleTreeModel model, int indexSc) {

        int numMatching = 0;
        int numNonMatching = 0;
        int numNonCorresponding = 0;

        Scalar groundTruthScalar = model.getScalarByName("cdata");
        Scalar currentScalar = model.getScalarByName("LWPR Class " + indexSc);
        // The match scalar is named after the round's label scalar, such as "ClassMatch LWPR Class
        // 3".
        Scalar scalar = new Scalar("ClassMatch " + currentScalar.getName());

        if ((groundTruthScalar != null) && (currentScalar != null)) {
            TreeMap<Float, HashMap<Float, Integer>> confuseData = new TreeMap<Float, HashMap<Float, Integer>>();
            model.addScalar(scalar);
            for (int i = 0; i < model.getInstances().size(); i++) {
                SimpleTreeInstance pi = (SimpleTreeInstance) model.getInstances().get(i);
                // Every instance starts at 0 and only valid ones are set to 1 (match) or 2
                // (mismatch), the values main later reads from "ClassMatch LWPR Class 1".
                pi.setScalarValue(scalar, 0f);
                if (pi.isValid()) {
                    if (pi.getScalarValue(groundTruthScalar) == pi.getScalarValue(currentScalar)) {
                        pi.setScalarValue(scalar, 1f);
                        numMatching++;
                    } else {
                        pi.setScalarValue(scalar, 2f);
                        numNonMatching++;
                    }
                    // Counts are nested by ground-truth value, then by predicted value.
                    if (!confuseData.containsKey(pi.getScalarValue(groundTruthScalar))) {
                        confuseData.put(pi.getScalarValue(groundTruthScalar), new HashMap<Float, Integer>());
                    }
                    if (!confuseData.get(pi.getScalarValue(groundTruthScalar)).containsKey(pi.getScalarValue(currentScalar))) {
                        confuseData.get(pi.getScalarValue(groundTruthScalar)).put(pi.getScalarValue(currentScalar), 1);
                    } else {
                        int qt = confuseData.get(pi.getScalarValue(groundTruthScalar)).get(pi.getScalarValue(currentScalar));
                        confuseData.get(pi.getScalarValue(groundTruthScalar)).put(pi.getScalarValue(currentScalar), qt + 1);
                    }
                }
            }
            // Valid instances not counted by the loop over all instances end up here.
            numNonCorresponding = model.getValidInstances().size() - numMatching - numNonMatching;

            AbstractMatrix gtMatrix = new DenseMatrix();
            AbstractMatrix classifiedMatrix = new DenseMatrix();

            for (int i = 0; i < model.getValidInstances().size(); i++) {
                SimpleTreeInstance ti = (SimpleTreeInstance) model.getValidInstances().get(i);
                float[] values = new float[2];
                values[0] = ti.getX();
                values[1] = ti.getY();
                // Both matrices hold the instance's x,y position and id, labelled with the true
                // class in one and the predicted class in the other, for DataAnalysis to compare.
                gtMatrix.addRow(new DenseVector(values, ti.getId(), ti.getScalarValue(groundTruthScalar)));
                classifiedMatrix.addRow(new DenseVector(values, ti.getId(),ti.getScalarValue(currentScalar)));
            }

            DataAnalysis dt = new DataAnalysis();
            if ((gtMatrix != null) && (classifiedMatrix != null)) {
                dt.performDataAnalysis(classifiedMatrix, dt.getClasses(gtMatrix), model.getColorTable());
            }

            // Stored at the round index so getAverageResults can average all ten rounds.
            matchings[indexSc] = numMatching;
            nonMatchings[indexSc] = numNonMatching;
            accuracies[indexSc] = dt.getAvgAccuracy();
            precisions[indexSc] = dt.getAvgPrecision();
            recalls[indexSc] = dt.getAvgRecall();

            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(1);

            int total = numMatching + numNonMatching + numNonCorresponding;
            String result = "RESULTS FOR LWPR Class " + indexSc + "\n\n";
            // Percentages use one fraction digit. For example, 50 matching out of 63 gives 79.4%.
            result += "Num Matching: " + numMatching + " - " + decimalFormat.format((float) numMatching / (float) total * 100.0f) + "%\n";
            result += "Num non-matching: " + numNonMatching + " - " + decimalFormat.format((float) numNonMatching / (float) total * 100.0f) + "%\n";
            result += "Num non-corresponding: " + numNonCorresponding + " - " + decimalFormat.format((float) numNonCorresponding / (float) total * 100.0f) + "%\n";
            decimalFormat.setMaximumFractionDigits(2);
            result += "Accuracy: " + decimalFormat.format(dt.getAvgAccuracy() * 100.0f) + "%\n";
            result += "Precision: " + decimalFormat.format(dt.getAvgPrecision() * 100.0f) + "%\n";
            result += "Recall: " + decimalFormat.format(dt.getAvgRecall() * 100.0f) + "%\n";      
            result += "------------------------------------------------------\n";
            
            return result;
            
        }
        return "";
    }
    
    /**
     * Appends the text to the file, and if opening in append mode throws FileNotFoundException it
     * retries by creating the file fresh. Any other I/O error is printed, not thrown.
     */
    public static void writeResultFile(String arqResult, String result) {

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(new File(arqResult),true));
            bw.write(result);
            bw.flush();
            bw.close();

        } catch (FileNotFoundException e) {
    
            try {
                BufferedWriter bw = new BufferedWriter(new FileWriter(new File(arqResult)));
                bw.write(result);
                bw.flush();
                bw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        } catch (IOException x) {
            x.printStackTrace();
        }
    }
    
    /**
     * Averages the ten rounds and reports the counts as percentages of total.
     */
    public static String getAverageResults(int total) {
        
        int sumMatchings = 0;
        int sumNonMatchings = 0;
        float sumAccuracies = 0f;
        float sumPrecisions = 0f;
        float sumRecalls = 0f;
        
        for (int i = 0; i < matchings.length; i ++) {
            sumMatchings += matchings[i];
            sumNonMatchings += nonMatchings[i];
            sumAccuracies += accuracies[i];
            sumPrecisions += precisions[i];
            sumRecalls += recalls[i];
        }
        
        // Integer division truncates. For example, matchings summing to 505 give 50, while the
        // float metrics keep their fractions.
        sumMatchings = sumMatchings / matchings.length;
        sumNonMatchings = sumNonMatchings / matchings.length;
        sumAccuracies = sumAccuracies / (float) matchings.length;
        sumPrecisions = sumPrecisions / (float) matchings.length;
        sumRecalls = sumRecalls / (float) matchings.length;
        
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(1);
        
        String result = "AVERAGE RESULTS\n\n";
        
        result += "Num Matching: " + sumMatchings + " - " + decimalFormat.format((float) sumMatchings / (float) total * 100.0f) + "%\n";
        result += "Num non-matching: " + sumNonMatchings + " - " + decimalFormat.format((float) sumNonMatchings / (float) total * 100.0f) + "%\n";
        
        decimalFormat.setMaximumFractionDigits(2);
        
        result += "Accuracy: " + decimalFormat.format(sumAccuracies * 100.0f) + "%\n";
        result += "Precision: " + decimalFormat.format(sumPrecisions * 100.0f) + "%\n";
        result += "Recall: " + decimalFormat.format(sumRecalls * 100.0f) + "%\n";
        result += "------------------------------------------------------\n";
        
        return result;
    }
}
