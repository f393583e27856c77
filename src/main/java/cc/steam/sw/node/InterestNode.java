/*
 * Holds one label entry with its icon, second icon and thumbnail, its type, and a selected flag
 * that starts false.
 */
package cc.steam.sw.node;

/**
 * Label; type "0" a label, "5" the set tile
 */
public class InterestNode {
    private int id = 0;
    private String label = "";
    private String icon = "";
    private String sicon = "";
    private String thum = "";
    /**
     * The type is a String, so tests must use equals("0") or equals("5"), not ==. New instances
     * start as "0", an ordinary label.
     */
    private String type = "0";
    private boolean selected = false;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getSicon() { return sicon; }
    public void setSicon(String sicon) { this.sicon = sicon; }
    public String getThum() { return thum; }
    public void setThum(String thum) { this.thum = thum; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
