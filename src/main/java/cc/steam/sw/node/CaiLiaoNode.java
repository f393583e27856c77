/*
 * Holds one material name and its quantity, both kept as free text. Nothing here parses the
 * quantity as a number.
 */
package cc.steam.sw.node;

/**
 * Material row
 */
public class CaiLiaoNode {
    private String material = "";
    private String quantity = "";

    public String getMaterial() { return material; }
    public void setMaterial(String material) { this.material = material; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
}
