/*
 * Serializable holder for five values, each with a getter and setter; the fields are also public,
 * so code may read or write them directly, bypassing the accessors.
 */
package cc.steam.sw.node;

import java.io.Serializable;

public class StartAdverNode implements Serializable {
	/**
	 * A fixed version id keeps previously serialized instances readable after recompiling, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = -8472314296987912538L;
	public String action = "";
	public String cdate = "";
	public int actionid = 0;
	public String image = "";
	public int atype = 0;
	public int getAtype() {
		return atype;
	}
	public void setAtype(int atype) {
		this.atype = atype;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getCdate() {
		return cdate;
	}
	public void setCdate(String cdate) {
		this.cdate = cdate;
	}
	public int getActionid() {
		return actionid;
	}
	public void setActionid(int actionid) {
		this.actionid = actionid;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
