package com.galdaro.visor.xml.objects;

import android.content.Context;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.View360View;

import java.util.ArrayList;
import java.util.List;

/**
 * A page item that cycles through a list of frames.
 */
public class View360 extends PageItem {
	
	private static final long serialVersionUID = 6197933349404527435L;
	
	private Integer delayms;
	private Integer angle;
	private Boolean loop;
	
	private List<Frame> frames;
	
	public static class Frame {
		private String src;
		private Integer id;
		
		/**
		 * Returns the frame's src.
		 * @return src of the frame
		 */
		public String getSrc() {
			return src;
		}
		
		/**
		 * Set the src value of the frame
		 * @param src
		 */
		public void setSrc(String src){
			this.src = src;
		}

		/**
		 * Returns the frame's id.
		 * @return id of the frame
		 */
		public Integer getId() {
			return id;
		}
		
		/**
		 * Set the id value of the frame
		 * @param id
		 */
		public void setId(Integer id){
			this.id = id;
		}
	}
	
	public View360() {
		super();
		setLoop(false);
		// New instances start with id -1, loop false and angle 0. delayms has no default.
		setId(-1);
		setAngle(0);
		
		frames = new ArrayList<View360.Frame>();
	}
	
	/**
	 * Returns the delay value for transition.
	 * @return delayms value
	 */
	public int getDelayms() {
		return delayms;
	}

	/**
	 * Set the delay value for transition.
	 * @param delayms value
	 */
	public void setDelayms(Integer delayms) {
		this.delayms = delayms;
	}

	/**
	 * Returns the angle value.
	 * @return angle value
	 */
	public int getAngle() {
		return angle;
	}

	/**
	 * Set the angle value for display.
	 * @param angle value
	 */
	public void setAngle(Integer angle) {
		if (angle != null){ // otherwise keep the default
			this.angle = angle;
		}
	}

	/**
	 * Returns the loop value.
	 * @return loop value
	 */
	public boolean getLoop() {
		return loop;
	}

	/**
	 * Set the loop value for visualization.
	 * @param loop value
	 */
	public void setLoop(Boolean loop) {
		this.loop = loop;
	}
	
	/**
	 * Appends a specified element to the end of this list. 
	 * @param frame Frame item
	 */
	public void addFrame(Frame frame) {
		this.frames.add(frame);
	}
	
	/**
	 * Returns a list of frames.
	 * @return frames values
	 */
	public List<Frame> getFrames() {
		return frames;
	}

	@Override
	public PageItemView<?> getItemView(Context context,
			ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath) {
		return new View360View(context, this, parentInfo);
	}

	@Override
	public String getIconName() {
		return null;
	}

}
