/*
 * Holds one price tag on a step picture: its position, price, label and tid.
 */
package cc.steam.sw.node;

/**
 * Price tag on a step picture; lx, ly are fractions of the picture
 */
public class TstepTagInfosNode {
    private int id = 0;
    private int stid = 0;
    /**
     * To place the tag, multiply by the shown picture size. For example, an lx of 0.25 on an
     * 800-pixel-wide view puts the tag 200 pixels from the left edge.
     */
    private float lx = 0;
    private float ly = 0;
    private float price = 0;
    private String label = "";
    /**
     * This tid is a String, unlike the int tid in TstepNode and ShopCarNode, so matching the two
     * needs a conversion.
     */
    private String tid = "";

    public void setId(int id) { this.id = id; }
    public void setStid(int stid) { this.stid = stid; }
    public float getLx() { return lx; }
    public void setLx(float lx) { this.lx = lx; }
    public float getLy() { return ly; }
    public void setLy(float ly) { this.ly = ly; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getTid() { return tid; }
    public void setTid(String tid) { this.tid = tid; }
}
