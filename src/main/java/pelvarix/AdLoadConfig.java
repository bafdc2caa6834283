/*
 * Holds the settings and progress flags for loading one ad. Unit id, size ratios and timeout are
 * read through getters. Of the flags, only finished has a way to change: markFinished sets it and
 * isFinished reads it.
 */
package pelvarix;

public class AdLoadConfig {
    private String adUnitId; 
    private Double widthRatio;
    private Double heightRatio;
    private long timeout;
    private int retryCount = 0;
    private int loadCount = 0;
    private int maxLoads = -1;
    private boolean loaded = false;
    private boolean finished = false;
    private String language = "";
    private String region = "tw";
    private boolean cancelled = false;
    
    public String getAdUnitId() {
        return adUnitId;
    }
    
    public Double getWidthRatio() {
        return widthRatio;
    }
    
    public Double getHeightRatio() {
        return heightRatio;
    }
    
    public long getTimeout() {
        return timeout;
    }
    
    /* Marks loading as finished. */
    public void markFinished() {
        // Nothing here ever clears the flag, so isFinished stays true for the rest of the object's
        // life.
        this.finished = true;
    }
    
    public boolean isFinished() {
        return finished; 
    }
    
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }


    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
    
}
