/*
 * Holds one cart line, the same type that OrderNode uses for its order lines. It carries the
 * quantity, price and discount, title, photo, material text and a boolean flag.
 */
package cc.steam.sw.node;

/**
 * Cart line, also an order line
 */
public class ShopCarNode {
    private int id = 0;
    private int uid = 0;
    private int number = 0;
    private int tid = 0;
    /**
     * The price and discount are separate doubles. This class computes no line total, so callers
     * decide how the discount combines with the price and number.
     */
    private double price = 0;
    private double discount = 0;
    private String title = "";
    private String cdate = "";
    private String photo = "";
    private String material = "";
    /**
     * The flag is spelled falg and starts false. Bean-style tools see it through isFalg and
     * setFalg as the property "falg".
     */
    private boolean falg = false;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setUid(int uid) { this.uid = uid; }
    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public int getTid() { return tid; }
    public void setTid(int tid) { this.tid = tid; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getDiscount() { return discount; }
    public void setDiscount(double discount) { this.discount = discount; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setCdate(String cdate) { this.cdate = cdate; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getMaterial() { return material; }
    public void setMaterial(String material) { this.material = material; }
    public boolean isFalg() { return falg; }
    public void setFalg(boolean falg) { this.falg = falg; }
}
