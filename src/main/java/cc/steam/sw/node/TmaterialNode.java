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

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getStep() { return step; }
    public void setStep(int step) { this.step = step; }
    public int getTid() { return tid; }
    public void setTid(int tid) { this.tid = tid; }
    public String getMaterial() { return material; }
    public void setMaterial(String material) { this.material = material; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
}
