/*
 * Maps the BWFXML iXML document to a Java object for the Simple XML serializer: each field binds
 * one optional child element, and strict = false makes reading ignore unknown elements.
 * BwfTool.applyProbeData fills only the SPEED element, and writeXml serializes the other fields as
 * they stand.
 */
package bwf;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "BWFXML", strict = false)
public class IxmlMetadata {

    /**
     * every element is optional, so a null field is left out of the written XML and a missing
     * element reads back as null.
     */
    @Element(name="IXML_VERSION", required = false)
    private String ixmlVersion;

    @Element(name = "PROJECT", required = false)
    private String project;

    @Element(name = "SCENE", required = false)
    private String scene;

    @Element(name = "TAKE", required = false)
    private String take;

    @Element(name = "TAPE", required = false)
    private String tape;

    /**
     * Boolean wrappers rather than primitives, so an absent flag stays null instead of defaulting
     * to false.
     */
    @Element(name = "CIRCLED", required = false)
    private Boolean circled;

    @Element(name = "NO_GOOD", required = false)
    private Boolean noGood;

    @Element(name = "FALSE_START", required = false)
    private Boolean falseStart;

    @Element(name = "WILD_TRACK", required = false)
    private Boolean wildTrack;

    @Element(name = "FILE_UID", required = false)
    private String fileUid;

    /**
     * nested SpeedInfo written as the SPEED element; applyProbeData reuses it when it is already
     * set.
     */
    @Element(name = "SPEED",  required = false)
    private SpeedInfo speed;

    public String getIxmlVersion() {
        return ixmlVersion;
    }

    public void setIxmlVersion(String iXmlVersion) {
        this.ixmlVersion = iXmlVersion;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getTake() {
        return take;
    }

    public void setTake(String take) {
        this.take = take;
    }

    public String getTape() {
        return tape;
    }

    public void setTape(String tape) {
        this.tape = tape;
    }

    public Boolean getCircled() {
        return circled;
    }

    public void setCircled(Boolean circled) {
        this.circled = circled;
    }

    public Boolean getNoGood() {
        return noGood;
    }

    public void setNoGood(Boolean noGood) {
        this.noGood = noGood;
    }

    public Boolean getFalseStart() {
        return falseStart;
    }

    public void setFalseStart(Boolean falseStart) {
        this.falseStart = falseStart;
    }

    public Boolean getWildTrack() {
        return wildTrack;
    }

    public void setWildTrack(Boolean wildTrack) {
        this.wildTrack = wildTrack;
    }

    public String getFileUid() {
        return fileUid;
    }

    public void setFileUid(String fileUID) {
        this.fileUid = fileUID;
    }

    public SpeedInfo getSpeed() {
        return speed;
    }

    public void setSpeed(SpeedInfo speed) {
        this.speed = speed;
    }
}
