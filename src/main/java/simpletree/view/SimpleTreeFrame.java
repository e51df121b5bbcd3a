package simpletree.view;

import datamining.clustering.multiscale.MultiscaleClusterData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import matrix.AbstractMatrix;

import projection.model.Scalar;

import simpletree.layout.radial.RadialLayoutComp;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;
import simpletree.view.forms.klassification.ClassificationEvaluationDialog;
import simpletree.view.forms.klassification.CreateUpdateLWPRModelDialog;
import simpletree.view.forms.klassification.LWPRClassifierDialog;
import simpletree.view.interaction.MatrixViewSelection;
import simpletree.view.interaction.NodeNeighborsSelection;
import simpletree.view.interaction.TreeBranchZoomSelection;
import simpletree.view.interaction.TreeDistanceSelection;
import simpletree.view.interaction.TreeMultiscaleExpandSelection;
import simpletree.view.interaction.TreeMultiscaleLocalExpandSelection;
import simpletree.view.interaction.TreePartialViewSelection;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.model.AbstractModel;
import visualizationbasics.view.ModelViewer;
import visualizationbasics.view.selection.AbstractSelection;

/**
 * Window showing a tree model. With a tool of the tool bar chosen, a click on a node or a box
 * dragged over nodes hands them to the tool; with none, a click selects a node with its subtree
 * and dragging a node moves it.
 */
public class SimpleTreeFrame extends ModelViewer {

    private static final long serialVersionUID = 1L;

    /** The area a zoom frame fits its branch into, as the radial layout does for a whole tree. */
    private static final Rectangle AREA = new Rectangle(15, 15, 570, 570);

    private AbstractSelection selection;
    private AbstractMatrix matrix;
    private MultiscaleClusterData clusterData;
    private SimpleTreeFrame parentFrame;
    private int parentClusterId = -1;
    private int labelSize = 10;
    private Shape highlightShape;
    private Rectangle box;
    private boolean refilling;

    private final JComboBox<Scalar> scalarCombo = new JComboBox<>();
    private final JLabel status = new JLabel(" ");
    private final SimpleTreeReportView reportPanel = new SimpleTreeReportView();
    /** The report scrolls within at most 250 pixels, so the tree keeps most of the window. */
    private final JScrollPane reportScroll = new JScrollPane(reportPanel) {
        private static final long serialVersionUID = 1L;

        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            return new Dimension(Math.min(size.width, 250), size.height);
        }

        // A report filled in lays the window out again.
        @Override
        public boolean isValidateRoot() {
            return false;
        }
    };
    private final JPanel view = new JPanel() {
        private static final long serialVersionUID = 1L;

        @Override
        public Dimension getPreferredSize() {
            return model == null ? super.getPreferredSize() : ((SimpleTreeModel) model).getSize();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (model != null) {
                paintModel((Graphics2D) g, (SimpleTreeModel) model);
            }
        }
    };

    public SimpleTreeFrame() {
        setTitle("Simple Tree");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JToolBar toolBar = new JToolBar();
        ButtonGroup group = new ButtonGroup();
        AbstractSelection[] tools = {new MatrixViewSelection(this), new TreeDistanceSelection(this),
            new TreePartialViewSelection(this), new NodeNeighborsSelection(this), new TreeBranchZoomSelection(this),
            new TreeMultiscaleExpandSelection(this), new TreeMultiscaleLocalExpandSelection(this)};
        for (AbstractSelection tool : tools) {
            JToggleButton button = new JToggleButton(tool.getIcon());
            button.setToolTipText(tool.toString());
            // A second press on the chosen tool goes back to selecting and moving nodes.
            button.addActionListener(e -> {
                selection = selection == tool ? null : tool;
                if (selection == null) {
                    group.clearSelection();
                }
            });
            group.add(button);
            toolBar.add(button);
        }
        toolBar.addSeparator();
        toolBar.add(new JLabel("Color: "));
        scalarCombo.addActionListener(e -> {
            if (!refilling && model != null) {
                ((SimpleTreeModel) model).setSelectedScalar((Scalar) scalarCombo.getSelectedItem());
                model.notifyObservers();
            }
        });
        toolBar.add(scalarCombo);

        JMenu menu = new JMenu("Classification");
        JMenuItem item = menu.add("Classification Evaluation...");
        item.addActionListener(e -> ClassificationEvaluationDialog.getInstance(this).display());
        item = menu.add("LWPR Classification...");
        item.addActionListener(e -> {
            LWPRClassifierDialog dialog = LWPRClassifierDialog.getInstance(this);
            int scalars = ((SimpleTreeModel) model).getScalars().size();
            dialog.display((SimpleTreeModel) model);
            // Only a run ended by OK adds a scalar; after Cancel the dialog still holds the last run's.
            for (int i = 0; scalars < ((SimpleTreeModel) model).getScalars().size() && i < dialog.getNumberScalars(); i++) {
                updateScalars(dialog.getNscalar(i));
            }
        });
        item = menu.add("Create/Update LWPR Model...");
        item.addActionListener(e -> CreateUpdateLWPRModelDialog.getInstance(this).display((SimpleTreeModel) model));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        setJMenuBar(menuBar);

        view.setBackground(Color.WHITE);
        MouseAdapter mouse = new ViewMouse();
        view.addMouseListener(mouse);
        view.addMouseMotionListener(mouse);
        // TreePartialViewSelection reaches the viewport as the view's grandparent.
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(view);

        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(wrapper), BorderLayout.CENTER);
        // Empty until a classification evaluation fills it.
        reportScroll.setBorder(null);
        add(reportScroll, BorderLayout.EAST);
        add(status, BorderLayout.SOUTH);
    }

    private void paintModel(Graphics2D g2, SimpleTreeModel m) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        m.draw(g2, true);
        g2.setColor(Color.BLACK);
        g2.setFont(g2.getFont().deriveFont((float) labelSize));
        HashMap<Integer, String> labels = m.getLabels();
        for (AbstractInstance ai : m.getValidInstances()) {
            SimpleTreeInstance ti = (SimpleTreeInstance) ai;
            String label = labels == null ? null : labels.get(ti.getId());
            g2.drawString(label == null ? String.valueOf(ti.getId()) : label,
                    ti.getX() + m.getInstanceSize() / 2f + 2, ti.getY() + labelSize / 2f);
        }
        if (highlightShape != null) {
            g2.setColor(Color.RED);
            g2.draw(highlightShape);
        }
        if (box != null) {
            g2.setColor(Color.GRAY);
            g2.draw(box);
        }
    }

    /**
     * Shows the model and fills the scalar box. Given the model already shown (after a local
     * expansion grafted a branch at one point), the tree is laid out again. A zoom frame, which
     * has its parent before its model, fits its branch into the view and boxes it in its ancestors.
     */
    @Override
    public void setModel(AbstractModel m) {
        if (m != null && m == model) {
            RadialLayoutComp layout = new RadialLayoutComp();
            layout.input((SimpleTreeModel) m);
            try {
                layout.execute();
            } catch (IOException ex) {
                Logger.getLogger(SimpleTreeFrame.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (m != null && parentFrame != null) {
            ((SimpleTreeModel) m).normalizeVertex(AREA);
        }
        boolean zoom = m != model && parentFrame != null;
        super.setModel(m);
        if (m != null) {
            updateScalars(null);
            if (zoom) {
                TreeBranchZoomSelection.setHighlightArea(parentFrame, this);
            }
        }
        view.revalidate();
    }

    @Override
    public void update(Observable o, Object arg) {
        view.revalidate();
        view.repaint();
    }

    /** Refills the scalar box from the model and colours by select (null keeps the model's choice). */
    public void updateScalars(Scalar select) {
        SimpleTreeModel m = (SimpleTreeModel) model;
        refilling = true;
        scalarCombo.removeAllItems();
        Scalar own = m.getSelectedScalar();
        for (Scalar s : m.getScalars()) {
            // The model's own scalar, not an equal-named one of a list it shares with its parent.
            scalarCombo.addItem(s.equals(own) ? own : s);
        }
        Scalar keep = select != null ? select : own;
        if (keep != null) {
            scalarCombo.setSelectedItem(keep);
        }
        refilling = false;
        m.setSelectedScalar((Scalar) scalarCombo.getSelectedItem());
        m.notifyObservers();
    }

    public JPanel getView() {
        return view;
    }

    public SimpleTreeReportView getReportPanel() {
        return reportPanel;
    }

    public void changeStatus(String text) {
        status.setText(text);
    }

    public void setHighlightShape(Shape shape) {
        highlightShape = shape;
        view.repaint();
    }

    public AbstractMatrix getMatrix() {
        return matrix;
    }

    public void setMatrix(AbstractMatrix matrix) {
        this.matrix = matrix;
    }

    public MultiscaleClusterData getClusterData() {
        return clusterData;
    }

    public void setClusterData(MultiscaleClusterData clusterData) {
        this.clusterData = clusterData;
    }

    public SimpleTreeFrame getParentFrame() {
        return parentFrame;
    }

    public void setParentFrame(SimpleTreeFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    /** The id of the node expanded to open this frame. */
    public void setParentClusterId(int parentClusterId) {
        this.parentClusterId = parentClusterId;
    }

    public int getLabelSize() {
        return labelSize;
    }

    public void setLabelSize(int labelSize) {
        this.labelSize = labelSize;
        view.repaint();
    }

    /** The child frame takes this frame's settings, and this frame as its parent. */
    public void setSubFrameVariables(SimpleTreeFrame child) {
        child.setLabelSize(labelSize);
        if (child.matrix == null) {
            child.matrix = matrix;
        }
        if (child.clusterData == null) {
            child.clusterData = clusterData;
        }
        child.parentFrame = this;
    }

    private class ViewMouse extends MouseAdapter {

        private Point last;
        private boolean moved;
        private SimpleTreeInstance dragged;

        @Override
        public void mousePressed(MouseEvent e) {
            last = e.getPoint();
            moved = false;
            box = null;
            dragged = model == null || selection != null ? null : ((SimpleTreeModel) model).getInstanceByPosition(last);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // A jitter of a click does not start a box.
            if (model == null || !moved && dragged == null && last.distance(e.getPoint()) < 3) {
                return;
            }
            if (!moved && dragged == null) {
                box = new Rectangle(last);
            }
            moved = true;
            if (dragged != null) {
                Point2D.Float offset = new Point2D.Float(e.getX() - last.x, e.getY() - last.y);
                dragged.setX(dragged.getX() + offset.x);
                dragged.setY(dragged.getY() + offset.y);
                last = e.getPoint();
                // A zoom frame moves the node in its ancestors too; an expansion frame has its own tree.
                if (parentClusterId == -1) {
                    TreeBranchZoomSelection.updateParentInstancePosition(parentFrame, SimpleTreeFrame.this, dragged, offset);
                }
                model.setChanged();
                model.notifyObservers();
            } else {
                box.setFrameFromDiagonal(last, e.getPoint());
                view.repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (model == null || dragged != null && moved) {
                return;
            }
            SimpleTreeModel m = (SimpleTreeModel) model;
            ArrayList<AbstractInstance> picked = new ArrayList<>();
            if (box != null) {
                picked.addAll(m.getInstancesByPosition(box));
                box = null;
            } else if (m.getInstanceByPosition(e.getPoint()) != null) {
                picked.add(m.getInstanceByPosition(e.getPoint()));
            }
            if (selection != null) {
                if (!picked.isEmpty()) {
                    selection.selected(picked);
                }
            } else if (!moved && picked.size() == 1) {
                m.setSelectedInstance((SimpleTreeInstance) picked.get(0));
            } else {
                m.setSelectedInstances(picked);
            }
            m.notifyObservers();
            view.repaint();
        }
    }
}
