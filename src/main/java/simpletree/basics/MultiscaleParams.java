/*
 * Holds four settings of a tree: a promotion flag, an NJ algorithm type, a dissimilarity type and
 * a maximum id. The first three are fixed at construction. Only the maximum id can change
 * afterwards, through setMaxId.
 */
package simpletree.basics;

import distance.dissimilarity.DissimilarityFactory;

import java.io.Serializable;

import simpletree.technique.packagenj.PackageNJ;

/**
 * The settings a multi-scale tree was built with, kept so that its cluster nodes can be expanded
 * later the same way.
 */
public class MultiscaleParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public MultiscaleParams(boolean pnj, PackageNJ.NJAlgorithmType type,
            DissimilarityFactory.DissimilarityType dissType, int maxId) {
        // The constructor's pnj argument becomes the promotion flag that isPromotion returns.
        this.promotion = pnj;
        this.type = type;
        this.dissType = dissType;
        this.maxId = maxId;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public PackageNJ.NJAlgorithmType getType() {
        return type;
    }

    public DissimilarityFactory.DissimilarityType getDissType() {
        return dissType;
    }

    public int getMaxId() {
        return maxId;
    }

    public void setMaxId(int maxId) {
        this.maxId = maxId;
    }

    private final boolean promotion;
    private final PackageNJ.NJAlgorithmType type;
    private final DissimilarityFactory.DissimilarityType dissType;
    /**
     * Unlike the other fields this one is not final, so setMaxId can replace it after
     * construction.
     */
    private int maxId;
}
