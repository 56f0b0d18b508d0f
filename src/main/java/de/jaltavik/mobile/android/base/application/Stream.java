package de.jaltavik.mobile.android.base.application;

import android.graphics.Bitmap;

/**
 * The Class Stream.
 */
public class Stream {
    
    /** The Constant TAG. */
    private static final String TAG = Stream.class.getName();
    
    /** The room name*/
    public String roomName;
    
    /** The owner. */
    public String owner;
    
    /** The owner user. */
    public User ownerUser;
    
    /** The owner ranking. */
    public int ownerRanking; 
    
    /** The participants count. */
    public int participantsCount;
    
    /** The max participants. */
    public int maxParticipants;
    
    /** The preview. */
    public Bitmap preview;
    
    /** The is live. */
    public boolean isLive;
    
    
	/** The duration until a participant's changes in the list are reported (30 seconds) */
	private final long timeout = 30000;
	/**
	 * 0 means no reported change yet, so the first real change always passes the timeout check.
	 */
	private long lastChangeTime = 0;

	public boolean changed;

    /**
     * Sets the participants count.
     *
     * @param participantsCount the new participants count
     */
    public final void setParticipantsCount(int participantsCount) {
		// The flag is raised at most once per 30 s window. Example: changes at 0 s and 31 s set
		// it, a change at 10 s does not. Nothing here resets changed.
		if( this.participantsCount != participantsCount ) {
			long timeNow = System.currentTimeMillis();
			long diff = timeNow - lastChangeTime;
			if(diff > timeout) {
				if(lastChangeTime > 0){
					new StringBuilder("setParticipantsCount: roomName(")
						.append(roomName).append(") changed flag to true for stream with owner(").append(this.owner)
						.append("), diff(").append(diff).append(")");
				}
				changed = true;
				lastChangeTime = timeNow;
			}else{
				if(lastChangeTime > 0){
					new StringBuilder("setParticipantsCount: roomName(").append(roomName).append(") stream with owner(")
						.append(this.owner).append(") not changed, waiting for ").append((timeout-diff)/1000).append(" seconds, diff(").append(diff).append(")");
				}
			}
		}
        // The new count is always stored, even while the flag is being held back.
        this.participantsCount = participantsCount;
    }

    public final void setOwnerRanking(int ownerRanking) {
        this.ownerRanking = ownerRanking;
       	new StringBuilder("setOwnerRanking: owner(").append(this.owner)
  					.append(") has ownerRanking(").append(ownerRanking).append(")");
    }
}
