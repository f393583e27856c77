/*
 * Holds one item's data as private fields behind getter and setter pairs, with no logic beyond
 * storing and returning each value. Scalars start at fixed defaults (zero, empty string, or the
 * string "0" for label), so a fresh instance holds no null String, while the two child lists stay
 * null until set. Nested TmaterialNode and TstepNode lists carry the item's sub-records. Nothing
 * here orders, validates or keeps fields consistent with one another, and unlike StartAdverNode
 * this class is not Serializable.
 */
package cc.steam.sw.node;

import java.util.List;

public class ThingNode {
	/**
	 * Both lists have no initializer, so they are null on a new instance; callers reading them
	 * before a setter runs must check for null rather than expect an empty list.
	 */
	private List<TmaterialNode> tmaterialNodes;
	private List<TstepNode> tstepNodes;
	
	private int id = 0;
	private String title = "";
	private String depict = "";
	private String photo = "";
	/**
	 * Unlike the other String fields, label starts as the text "0" rather than empty, so an unset
	 * label is not an empty string.
	 */
	private String label = "0";
	private int width = 0;
	private int height = 0;
	private int praise = 0;
	private int collect = 0;
	private int reading = 0;
	private String ccdate = "";
	private String cdate = "";
	/**
	 * These flag-style fields are ints defaulting to 0, kept separate from the praise, collect and
	 * reading counters; nothing here keeps a flag and its counter in step.
	 */
	private int isPraise = 0;
	private int isCollect = 0;
	private int isReading = 0;
	private String material = "";
	private String age = "";
	private int commentnum = 0;
	private String principle = "";
	private String origin = "";
	private String wxdepict = "";
	private String video = "";

	
	/**
	 * The literal 0.1f is a float widened to double, so the default is the float nearest 0.1,
	 * about 0.10000000149, and an equality test against the double 0.1 is false.
	 */
	private double price = 0.1f;
	/**
	 * discount has the same widened-float default as price.
	 */
	private double discount = 0.1f;
	private int stock = 0;
	private int sales = 0;
	private String serialnum = "";
	
	private int suitflag = 0;
	private int sellflag = 0;
	private String grcode = "";
	/**
	 * baseSale is stored apart from sales; no code here adds, compares or links the two.
	 */
	private int baseSale = 0;
	private String tip = "";
	private int tmenucolor = 0;
	
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public int getTmenucolor() {
		return tmenucolor;
	}
	public void setTmenucolor(int tmenucolor) {
		this.tmenucolor = tmenucolor;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getDiscount() {
		return discount;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	public int getStock() {
		return stock;
	}
	public void setStock(int stock) {
		this.stock = stock;
	}
	public int getSales() {
		return sales;
	}
	public void setSales(int sales) {
		this.sales = sales;
	}
	public String getSerialnum() {
		return serialnum;
	}
	public void setSerialnum(String serialnum) {
		this.serialnum = serialnum;
	}
	public int getSuitflag() {
		return suitflag;
	}
	public void setSuitflag(int suitflag) {
		this.suitflag = suitflag;
	}
	public int getSellflag() {
		return sellflag;
	}
	public void setSellflag(int sellflag) {
		this.sellflag = sellflag;
	}
	public String getGrcode() {
		return grcode;
	}
	public void setGrcode(String grcode) {
		this.grcode = grcode;
	}
	public int getBaseSale() {
		return baseSale;
	}
	public void setBaseSale(int baseSale) {
		this.baseSale = baseSale;
	}
	public String getWxdepict() {
		return wxdepict;
	}
	public void setWxdepict(String wxdepict) {
		this.wxdepict = wxdepict;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getPrinciple() {
		return principle;
	}
	public void setPrinciple(String principle) {
		this.principle = principle;
	}
	public int getCommentnum() {
		return commentnum;
	}
	public void setCommentnum(int commentnum) {
		this.commentnum = commentnum;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public int getCollect() {
		return collect;
	}
	public void setCollect(int collect) {
		this.collect = collect;
	}
	public int getReading() {
		return reading;
	}
	public void setReading(int reading) {
		this.reading = reading;
	}
	public String getCcdate() {
		return ccdate;
	}
	public void setCcdate(String ccdate) {
		this.ccdate = ccdate;
	}
	public int getIsReading() {
		return isReading;
	}
	public void setIsReading(int isReading) {
		this.isReading = isReading;
	}
	public String getMaterial() {
		return material;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDepict() {
		return depict;
	}
	public void setDepict(String depict) {
		this.depict = depict;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getCdate() {
		return cdate;
	}
	public void setCdate(String cdate) {
		this.cdate = cdate;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getPraise() {
		return praise;
	}
	public void setPraise(int praise) {
		this.praise = praise;
	}
	public int getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}
	public int getIsCollect() {
		return isCollect;
	}
	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}
	public List<TmaterialNode> getTmaterialNodes() {
		return tmaterialNodes;
	}
	/**
	 * The setter stores the caller's list reference itself, so later changes to that list show
	 * through getTmaterialNodes, and passing null restores the unset state.
	 */
	public void setTmaterialNodes(List<TmaterialNode> tmaterialNodes) {
		this.tmaterialNodes = tmaterialNodes;
	}
	public List<TstepNode> getTstepNodes() {
		return tstepNodes;
	}
	/**
	 * The same reference-keeping rule as setTmaterialNodes applies to the step list.
	 */
	public void setTstepNodes(List<TstepNode> tstepNodes) {
		this.tstepNodes = tstepNodes;
	}
}
