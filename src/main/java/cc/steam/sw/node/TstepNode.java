/*
 * Holds one step page: its photo, video and description, the picture's width and height, and the
 * list of TstepTagInfosNode price tags placed on that picture. The tags' lx and ly positions are
 * read against this picture's size.
 */
package cc.steam.sw.node;

import java.util.ArrayList;
import java.util.List;

/**
 * Step page of a thing
 */
public class TstepNode {
    private int id = 0;
    private int tid = 0;
    private int step = 0;
    private String photo = "";
    private String depict = "";
    private String cdate = "";
    /**
     * The width and height are Strings that start at "0", so callers must parse them. Guard
     * against a zero height before dividing by it, for example when working out an aspect ratio.
     */
    private String width = "0";
    private String height = "0";
    private String video = "";
    /**
     * Starts empty, so a step with no tags gives an empty list rather than null. getTstepInfoNodes
     * returns this same list.
     */
    private List<TstepTagInfosNode> tstepInfoNodes = new ArrayList<TstepTagInfosNode>();

    public void setId(int id) { this.id = id; }
    public void setTid(int tid) { this.tid = tid; }
    public void setStep(int step) { this.step = step; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getDepict() { return depict; }
    public void setDepict(String depict) { this.depict = depict; }
    public void setCdate(String cdate) { this.cdate = cdate; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public String getVideo() { return video; }
    public void setVideo(String video) { this.video = video; }
    public List<TstepTagInfosNode> getTstepInfoNodes() { return tstepInfoNodes; }
    public void setTstepInfoNodes(List<TstepTagInfosNode> tstepInfoNodes) { this.tstepInfoNodes = tstepInfoNodes; }
}
