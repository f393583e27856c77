/*
 * Holds one material row tied to a step number and a tid. As in CaiLiaoNode, the material and
 * quantity are free text.
 */
package cc.steam.sw.node;

/**
 * Material of a thing
 */
public class TmaterialNode {
    private int id = 0;
    private int step = 0;
    private int tid = 0;
    private String material = "";
    private String quantity = "";

    public void setId(int id) { this.id = id; }
    public void setStep(int step) { this.step = step; }
    public void setTid(int tid) { this.tid = tid; }
    public void setMaterial(String material) { this.material = material; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
}
