/*
 * A FrameLayout that shows up to four text fields (a time, a second time, a start date and an end
 * date) in one of four arrangements, and animates between arrangements. A switch runs switchState,
 * which records prevState and calls a switchTo method; that method sets layout params and starts
 * animations, one of which carries a listener. When that animation ends, afterSwitch calls the
 * matching after method, which writes the final widths, margins, gravity and visibility. Meanwhile
 * a background thread polls every stored animation and sets the synchronized done flag, so a new
 * switch is ignored until the previous one settles. The first draw, or any draw after
 * setInitState, lays out the current state directly without animating.
 */
package com.priveren.myvetprogram.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priveren.myvetprogram.R;
import com.priveren.myvetprogram.animations.ExpandMe;
import com.priveren.myvetprogram.animations.MoveMe;
import com.priveren.myvetprogram.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Each child's layout params are cast to FrameLayout.LayoutParams. That works because init
 * inflates each child against this layout as root, which gives it params of that type.
 */
public class AnimatingReminderLayout extends FrameLayout {
	
	/**
	 * These values are read from the reminder_layout_state attribute in init and dispatched in
	 * switchState. Any other value there leaves state unchanged.
	 */
	public static final int TIME = 0;
	public static final int TIMEDATE = 1;
	public static final int TWOTIME = 2;
	public static final int TWOTIMEDATE = 3;
	
	/**
	 * time is made visible by all four first-layout branches, so it appears in every mode.
	 */
	TextView time;
	TextView timeTwo; // used with TWOTIME and TWOTIMEDATE
	TextView startDate; // used with TIMEDATE and TWOTIMEDATE
	TextView endDate; // used with TIMEDATE and TWOTIMEDATE
	
	/**
	 * The animation fields are stored rather than kept local so the polling thread in switchState
	 * can check them. They stay null until a transition creates them, and null entries are skipped
	 * by the poller.
	 */
	ExpandMe expandTime = null; // used in TIME, TIMEDATE, TWOTIME, TWOTIMEDATE
	ExpandMe expandStartDate = null; // used in TIMEDATE and TWOTIMEDATE
	ExpandMe expandEndDate = null; // used in TIMEDATE and TWOTIMEDATE
	
	MoveMe moveTime; // moves time
	MoveMe moveSecond; 
	MoveMe moveThird;

	Animation fadeAnimation = null;
	Animation fadeAnimationTwo = null;
	
	AnimationSet animationSet;
	
	ScaleAnimation scaleAnimation;
	ScaleAnimation scaleAnimationTwo;
	ScaleAnimation scaleAnimationThree;
	
	/**
	 * Duration in milliseconds shared by every transition. The TIMEDATE-to-TWOTIMEDATE fade uses
	 * half of it (600).
	 */
	int duration = 1200;
	
	/**
	 * The mode before the last switch. Each switchTo and after method branches on it, and only the
	 * listed previous modes produce an animation.
	 */
	int prevState;
	
	/**
	 * When true, the next switchState lays views out immediately, starts no poller, and
	 * afterSwitch does nothing. Every switchTo method clears it in its first-layout branch.
	 */
	boolean firstInit = true;
	
	int state = 0;
	
	/**
	 * Hints default to empty and are replaced in init only when the matching attribute gives a
	 * resource id above 0.
	 */
	String timeHint = "";
	String timeTwoHint = "";
	
	String startDateHint = "";
	String endDateHint = "";
	
	/**
	 * Built from code there are no attributes, so state stays TIME (0).
	 */
	public AnimatingReminderLayout(Context context)
	{
		super(context);
		init(null);
	}
	
	public AnimatingReminderLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}
	
	public AnimatingReminderLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	/**
	 * Reads the mode and hints from XML, inflates the four text views hidden, and adds them as
	 * children. The two timestamps are seconds since the epoch, now and the same moment one year
	 * later, and they are stored as string tags on the date views.
	 */
	void init(AttributeSet attrs)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		long dateStamp = calendar.getTimeInMillis()/1000; 
		// Adding 1 to the YEAR field moves the calendar exactly one calendar year ahead of the
		// first stamp.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)+1);
		long dateStampYearLater = calendar.getTimeInMillis()/1000;
		if(attrs!=null)
		{
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AnimatingReminderLayout);
			state = typedArray.getInt(R.styleable.AnimatingReminderLayout_reminder_layout_state, 0);
			// prevState starts equal to state, so the first switchState does not count as a change
			// of mode.
			prevState = state;
			// getResourceId returns the default 0 when the attribute is absent, and the checks
			// below rely on that to keep the empty hints.
			int _timeHint = typedArray.getResourceId(R.styleable.AnimatingReminderLayout_time_hint, 0);
			int _timeTwoHint = typedArray.getResourceId(R.styleable.AnimatingReminderLayout_timetwo_hint, 0);
			int _startDateHint = typedArray.getResourceId(R.styleable.AnimatingReminderLayout_start_date_hint, 0);
			int _endDateHint = typedArray.getResourceId(R.styleable.AnimatingReminderLayout_end_date_hint, 0);
			
			if(_timeHint>0)
				timeHint = getResources().getString(_timeHint);
			if(_timeTwoHint>0)
				timeTwoHint = getResources().getString(_timeTwoHint);
			if(_startDateHint>0)
				startDateHint = getResources().getString(_startDateHint);
			if(_endDateHint>0)
				endDateHint = getResources().getString(_endDateHint);
			
			// Recycled only after all attribute reads, because the TypedArray must not be used
			// once recycled.
			typedArray.recycle();
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Passing this layout with attachToRoot false makes the view receive FrameLayout params
		// without being added yet; addView below adds it.
		time = (TextView)inflater.inflate(R.layout.time_text, this, false);
		time.setText(timeHint);
		// All four views start hidden; the first draw chooses which ones to show.
		time.setVisibility(TextView.INVISIBLE);
		
		timeTwo = (TextView)inflater.inflate(R.layout.time_text, this, false);
		timeTwo.setText(timeTwoHint);
		timeTwo.setVisibility(TextView.INVISIBLE);
		timeTwo.setTag("");
		
		startDate = (TextView)inflater.inflate(R.layout.time_date_text, this, false);
		startDate.setText(startDateHint);
		startDate.setVisibility(TextView.INVISIBLE);
		startDate.setTag(String.valueOf(dateStamp));
		
		endDate = (TextView)inflater.inflate(R.layout.time_date_text, this, false);
		endDate.setText(endDateHint);
		endDate.setVisibility(TextView.INVISIBLE);
		endDate.setTag(String.valueOf(dateStampYearLater));
		
		// Children added later draw on top, so time draws over timeTwo and startDate draws over
		// endDate where they overlap.
		addView(timeTwo);
		addView(time);
		addView(endDate);
		addView(startDate);
	}
	
	/**
	 * Makes the next draw lay out the given mode directly, without animating. Views shown by an
	 * earlier mode are not hidden here.
	 */
	public void setInitState(int state)
	{
		firstInit = true;
		this.state = state;
		
	}
	
	/**
	 * getWidth is 0 until the layout has been measured, so the width-based layouts are applied
	 * here. If done is false, switchState returns early and firstInit stays true, so the layout is
	 * retried on the next draw.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// the initial layout is applied on the first draw, once the width is known
		if(firstInit)
			switchState(state);
		super.dispatchDraw(canvas);
	}
	
	public int getState()
	{
		return state;
	}
	
	/**
	 * Lets a caller force an immediate, unanimated layout by passing true.
	 */
	public void switchState(int newState, boolean firstInit)
	{
		this.firstInit = firstInit;
		switchState(newState);
	}
	
	/**
	 * Does nothing while done is false, so a switch requested during a running transition is
	 * dropped, not queued.
	 */
	public void switchState(int newState)
	{
		if(getDone())
		{	
			// prevState must be written before dispatching, because the switchTo method decides
			// which animation to run from the state pair.
			prevState = state;
			state = newState;
			switch(state)
			{
				case AnimatingReminderLayout.TIME:
					switchToTime();
					break;
				case AnimatingReminderLayout.TIMEDATE:
					switchToTimeDate();
					break;
				case AnimatingReminderLayout.TWOTIME:
					switchToTimeTwo();
					break;
				case AnimatingReminderLayout.TWOTIMEDATE:
					switchToTimeTwoDate();
					break;
				default:
					// prevState was already overwritten with the current state, so after an
					// unknown value both fields hold the old mode.
					state = prevState;
					break;
			}
			// polls the animations and marks the layout done once none is running
			Runnable r = new Runnable()
			{
				boolean finished = false;
				
				@Override
				public void run() {
					try
					{
						// The list is built once when the thread starts, from whatever animations
						// the switchTo method has just assigned, including ones left from earlier
						// transitions.
						ArrayList<Animation> animations = new ArrayList<Animation>();
						animations.add(expandTime);
						animations.add(expandStartDate);
						animations.add(expandEndDate);
						animations.add(fadeAnimation);
						animations.add(fadeAnimationTwo);
						animations.add(moveTime);
						animations.add(moveSecond);
						animations.add(moveThird);
						animations.add(animationSet);
					
						while(!finished)
						{
							Thread.sleep(200);
							finished = true;
							for(Animation animation : animations)
							{
								if((animation!=null)&&(!animation.hasEnded()))
								{
									if(animation.hasStarted())
									{
										finished = false;
									}
								}
							}
						}
						Thread.sleep(200);
						setDone(true);
						return;
					}
					catch (Exception e)
					{
						
					}
				}
			};
			// A first layout starts no animation, so done stays true and the next switch is
			// accepted at once.
			if(!firstInit)
			{
				setDone(false);
				new Thread(r).start();
			}
				
		}	
	}
	
	/**
	 * done is read on the UI thread and written by the polling thread, so both accessors are
	 * synchronized.
	 */
	public synchronized boolean getDone()
	{
		return done;
	}
	
	public synchronized void setDone(boolean val)
	{
		done = val;
	}
	
	/**
	 * Starts true so the very first switchState is accepted.
	 */
	boolean done = true;
	
	/**
	 * From TIMEDATE or TWOTIME, the time view widens to full width through ExpandMe started on
	 * this layout. From TIMEDATE the dates are hidden at once; from TWOTIME the second time fades
	 * out. Other previous modes only change state.
	 */
	void switchToTime()
	{
		if((state!=prevState)&&(!firstInit))
		{
			if(prevState==AnimatingReminderLayout.TIMEDATE)
			{
				expandTime = new ExpandMe(time, LayoutParams.MATCH_PARENT, getWidth());
				expandTime.setDuration(duration);
				setAnimationListener(expandTime);
				startDate.setVisibility(TextView.INVISIBLE);
				endDate.setVisibility(TextView.INVISIBLE);
				startAnimation(expandTime);
			}
			else if(prevState==AnimatingReminderLayout.TWOTIME)
			{
				expandTime = new ExpandMe(time, LayoutParams.MATCH_PARENT, getWidth());
				expandTime.setDuration(duration);
				setAnimationListener(expandTime);
				fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
				fadeAnimation.setDuration(duration);
				timeTwo.startAnimation(fadeAnimation);
				startAnimation(expandTime);
			}
		}
		if(firstInit)
		{
			// The first-layout branch sets MATCH_PARENT directly and does not call requestLayout.
			time.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			time.setVisibility(TextView.VISIBLE);
			firstInit = false;
		}
		
	}
	
	/**
	 * Two columns, each half the width minus 2 %, with gravity pinning them to opposite edges.
	 * Example: width 1000 gives divideWidth 500 − 20 = 480 and marginExtra 20, which leaves a 40
	 * px gap in the middle.
	 */
	void switchToTimeTwo()
	{
		float divideWidthf = getWidth()/2.0f - getWidth()/100.0f*2;
		int divideWidth = Math.round(divideWidthf);
		int marginExtra = Math.round(getWidth()/100.0f*2);
		if((state!=prevState)&&(!firstInit))
		{
			if(prevState==AnimatingReminderLayout.TIME)
			{
				// Shrinks time from its current measured width to the column width. timeTwo is
				// made visible only in afterTimeTwo, once the listener on expandTime fires.
				expandTime = new ExpandMe(time, LayoutParams.MATCH_PARENT, divideWidth);
				expandTime.setDuration(duration);
				expandTime.setInitialWidth(time.getWidth());
				setAnimationListener(expandTime);
				
				fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
				fadeAnimation.setDuration(duration);
				
				((FrameLayout.LayoutParams)time.getLayoutParams()).gravity = Gravity.LEFT;
				timeTwo.getLayoutParams().width = divideWidth;
				((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).gravity = Gravity.RIGHT;
				
				timeTwo.startAnimation(fadeAnimation);
				startAnimation(expandTime);
			}
			else if(prevState==AnimatingReminderLayout.TWOTIMEDATE)
			{
				((MarginLayoutParams)this.getLayoutParams()).rightMargin = 0;
				time.getLayoutParams().width = divideWidth;
				((FrameLayout.LayoutParams)time.getLayoutParams()).gravity = Gravity.LEFT;
				((FrameLayout.LayoutParams)time.getLayoutParams()).leftMargin = getWidth()-(divideWidth);
				
				timeTwo.getLayoutParams().width = divideWidth;
				((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).leftMargin = getWidth()+marginExtra*2;
				((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).gravity = Gravity.LEFT;
				startDate.setVisibility(TextView.INVISIBLE);
				endDate.setVisibility(TextView.INVISIBLE);
				
				moveTime = new MoveMe(time, -1, 0); // Move time to the left
				moveTime.setDuration(duration);
				setAnimationListener(moveTime);
				moveSecond = new MoveMe(timeTwo, -1, getWidth()-divideWidth); // Move timeTwo to the left
				moveSecond.setDuration(duration);
				// Requested before the animations start, so the moves begin from the new margins.
				requestLayout();
				
				time.startAnimation(moveTime);
				timeTwo.startAnimation(moveSecond);
			}
			
		}
		// The first-layout branch places both columns directly and shows them.
		if(firstInit)
		{
			firstInit = false;
			time.getLayoutParams().width = divideWidth;
			time.setVisibility(TextView.VISIBLE);
			
			((FrameLayout.LayoutParams)time.getLayoutParams()).gravity = Gravity.LEFT;
			timeTwo.getLayoutParams().width = divideWidth;
			((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).gravity = Gravity.RIGHT;
			timeTwo.setVisibility(TextView.VISIBLE);
			requestLayout();
		}
	}
	
	/**
	 * Three columns, each a third of the width minus 2 %, with time on the right and endDate
	 * centred. Example: width 900 gives 300 − 18 = 282.
	 */
	void switchToTimeDate()
	{
		float divideWidthf = getWidth()/3.0f - getWidth()/100.0f*2;
		int divideWidth = Math.round(divideWidthf);
		if((state!=prevState)&&(!firstInit))
		{		
			if(prevState==AnimatingReminderLayout.TIME)
			{
				expandTime = new ExpandMe(time, LayoutParams.MATCH_PARENT, divideWidth);
				expandTime.setDuration(duration);
				expandTime.setInitialWidth(time.getWidth());
				setAnimationListener(expandTime);
				
				fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
				fadeAnimation.setDuration(duration);
				
				fadeAnimationTwo = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
				fadeAnimationTwo.setDuration(duration);
				
				((FrameLayout.LayoutParams)time.getLayoutParams()).gravity = Gravity.RIGHT;
				startDate.getLayoutParams().width = divideWidth;
				endDate.getLayoutParams().width = divideWidth;
				((FrameLayout.LayoutParams)endDate.getLayoutParams()).leftMargin = 0;
				((FrameLayout.LayoutParams)endDate.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
				
				startDate.startAnimation(fadeAnimation);
				endDate.startAnimation(fadeAnimationTwo);
				// Unlike the other transitions, this one starts expandTime on the time view, not
				// on the layout. The fades carry no listener, so afterSwitch depends on expandTime
				// ending.
				time.startAnimation(expandTime);
			}
			else if(prevState==AnimatingReminderLayout.TWOTIMEDATE)
			{
				// true makes the children share the set's interpolator. setDuration on the set
				// applies to every child, and only the set carries the listener.
				animationSet = new AnimationSet(true);
				setAnimationListener(animationSet);
				expandTime = new ExpandMe(time, LayoutParams.MATCH_PARENT, divideWidth);
				expandTime.setInitialWidth(time.getWidth());
				expandStartDate = new ExpandMe(startDate, LayoutParams.MATCH_PARENT, divideWidth);
				expandStartDate.setInitialWidth(startDate.getWidth());
				expandEndDate = new ExpandMe(endDate, LayoutParams.MATCH_PARENT, divideWidth);
				expandEndDate.setInitialWidth(endDate.getWidth());
				
				moveTime = new MoveMe(time, LayoutParams.MATCH_PARENT, getWidth()-divideWidth);
				// This target centres endDate: width/2 − divideWidth/2, which is 450 − 141 = 309
				// at width 900.
				moveSecond = new MoveMe(endDate, LayoutParams.MATCH_PARENT, getWidth()/2-divideWidth/2);
				
				fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
				fadeAnimation.setDuration(duration);
						
				animationSet.addAnimation(expandTime);
				animationSet.addAnimation(expandStartDate);
				animationSet.addAnimation(expandEndDate);
				animationSet.addAnimation(moveTime);
				animationSet.addAnimation(moveSecond);
				animationSet.setDuration(duration);
				startAnimation(animationSet);
				
				// The second time fades out separately; afterTimeDate then hides it so it stays
				// gone.
				timeTwo.startAnimation(fadeAnimation);
			}
		}
		if(firstInit)
		{
			firstInit = false;
			time.getLayoutParams().width = divideWidth;
			time.setVisibility(TextView.VISIBLE);
			((FrameLayout.LayoutParams)time.getLayoutParams()).gravity = Gravity.RIGHT;
			startDate.getLayoutParams().width = divideWidth;
			startDate.setVisibility(TextView.VISIBLE);
			endDate.getLayoutParams().width = divideWidth;
			endDate.setVisibility(TextView.VISIBLE);
			((FrameLayout.LayoutParams)endDate.getLayoutParams()).leftMargin = 0;
			((FrameLayout.LayoutParams)endDate.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
			
			requestLayout();
		}
		
	}
	
	/**
	 * Four columns. Example: width 1000 gives percentChange 20, divideWidth 250 − 20 = 230 and
	 * marginExtra 20*4/3 = 26 (integer division). startDate sits at 0, endDate at 256, time at
	 * (230 + 26)*2 = 512, and timeTwo is pinned to the right edge.
	 */
	void switchToTimeTwoDate()
	{
		int percentChange = (int) (getWidth()/100.0f*2f);
		float divideWidthf = getWidth()/4.0f - percentChange;
		int divideWidth = Math.round(divideWidthf);
		int marginExtra = percentChange*4/3;
		if((state!=prevState)&&(!firstInit))
		{
			if(prevState==AnimatingReminderLayout.TWOTIME)
			{
				animationSet = new AnimationSet(true);
				setAnimationListener(animationSet);
				// The new widths and margins are set before the set starts, and requestLayout
				// applies them so the moves run from the four-column positions.
				time.getLayoutParams().width = divideWidth;
				((FrameLayout.LayoutParams)time.getLayoutParams()).gravity = Gravity.LEFT;
				timeTwo.getLayoutParams().width = divideWidth;
				((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).gravity = Gravity.LEFT;
				((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).leftMargin = divideWidth+marginExtra;
				
				moveTime = new MoveMe(time, -1, (divideWidth+marginExtra)*2);
				moveSecond = new MoveMe(timeTwo, -1, getWidth()-(divideWidth));
				
				animationSet.addAnimation(moveTime);
				animationSet.addAnimation(moveSecond);
				animationSet.setDuration(duration);
				
				fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
				fadeAnimation.setDuration(duration);
				
				fadeAnimationTwo = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
				fadeAnimationTwo.setDuration(duration);
				
				startDate.getLayoutParams().width = divideWidth;
				endDate.getLayoutParams().width = divideWidth;
				((FrameLayout.LayoutParams)endDate.getLayoutParams()).leftMargin = divideWidth+marginExtra;
				((FrameLayout.LayoutParams)endDate.getLayoutParams()).gravity = Gravity.LEFT;
				requestLayout();
				
				startAnimation(animationSet);
				startDate.startAnimation(fadeAnimation);
				endDate.startAnimation(fadeAnimationTwo);
			}
			else if(prevState==AnimatingReminderLayout.TIMEDATE)
			{
				((MarginLayoutParams)this.getLayoutParams()).rightMargin = 0;
				((FrameLayout.LayoutParams)time.getLayoutParams()).leftMargin = getWidth()-time.getWidth();
				((FrameLayout.LayoutParams)time.getLayoutParams()).gravity = Gravity.LEFT;
				time.getLayoutParams().width = time.getWidth()+((MarginLayoutParams)this.getLayoutParams()).leftMargin; 
				
				timeTwo.getLayoutParams().width = divideWidth;
				((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).gravity = Gravity.RIGHT;
				((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).rightMargin = ((MarginLayoutParams)this.getLayoutParams()).leftMargin;
				
				((FrameLayout.LayoutParams)endDate.getLayoutParams()).leftMargin = getWidth()/2-endDate.getWidth()/2;
				((FrameLayout.LayoutParams)endDate.getLayoutParams()).gravity = Gravity.LEFT;
				requestLayout();
				
				animationSet = new AnimationSet(true);
				setAnimationListener(animationSet);
				// No initial width is set on expandTime here, while both date expansions set
				// theirs from the measured widths.
				expandTime = new ExpandMe(time, LayoutParams.MATCH_PARENT, divideWidth);
				expandStartDate = new ExpandMe(startDate, LayoutParams.MATCH_PARENT, divideWidth);
				expandStartDate.setInitialWidth(startDate.getWidth());
				expandEndDate = new ExpandMe(endDate, LayoutParams.MATCH_PARENT, divideWidth);
				expandEndDate.setInitialWidth(endDate.getWidth());
				
				moveTime = new MoveMe(time, LayoutParams.MATCH_PARENT, (divideWidth+marginExtra)*2);
				moveSecond = new MoveMe(endDate, LayoutParams.MATCH_PARENT, (divideWidth)+marginExtra);
				
				fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
				// Half-length fade with fill after, so timeTwo keeps its final opacity once the
				// short fade ends before the 1200 ms set.
				fadeAnimation.setDuration(duration/2);
				fadeAnimation.setFillAfter(true);
				fadeAnimation.setFillEnabled(true);
				
				animationSet.addAnimation(expandTime);
				animationSet.addAnimation(expandStartDate);
				animationSet.addAnimation(expandEndDate);
				animationSet.addAnimation(moveTime);
				animationSet.addAnimation(moveSecond);
				animationSet.setDuration(duration);
				startAnimation(animationSet);
				
				timeTwo.startAnimation(fadeAnimation);
			}
		}
		// The first-layout branch places all four columns directly, using the positions shown in
		// the example above.
		if(firstInit)
		{
			firstInit = false;
			time.getLayoutParams().width = divideWidth;
			((FrameLayout.LayoutParams)time.getLayoutParams()).gravity = Gravity.LEFT;
			((FrameLayout.LayoutParams)time.getLayoutParams()).leftMargin = (divideWidth+marginExtra)*2;
			time.setVisibility(TextView.VISIBLE);
		
			timeTwo.getLayoutParams().width = divideWidth;
			timeTwo.setVisibility(TextView.VISIBLE);
			((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).gravity = Gravity.RIGHT;
			
			startDate.getLayoutParams().width = divideWidth;
			startDate.setVisibility(TextView.VISIBLE);
			
			endDate.getLayoutParams().width = divideWidth;
			endDate.setVisibility(TextView.VISIBLE);
			
			((FrameLayout.LayoutParams)endDate.getLayoutParams()).leftMargin = divideWidth+marginExtra;
			((FrameLayout.LayoutParams)endDate.getLayoutParams()).gravity = Gravity.LEFT;
			requestLayout();
		}
	}
	
	/**
	 * Runs from the listener when the transition's main animation ends and writes the final params
	 * for the new mode. It is skipped when firstInit is true, and requestLayout applies whatever
	 * the after method changed.
	 */
	public void afterSwitch()
	{
		if(!firstInit)
		{
			switch(state)
			{
				case AnimatingReminderLayout.TIME:
					afterTime();
					break;
				case AnimatingReminderLayout.TIMEDATE:
					afterTimeDate();
					break;
				case AnimatingReminderLayout.TWOTIME:
					afterTimeTwo();
					break;
				case AnimatingReminderLayout.TWOTIMEDATE:
					afterTimeTwoDate();
					break;
				default:
					break;
			}
			requestLayout();
		}
	}
	
	/**
	 * Both branches reset time to MATCH_PARENT. After the TWOTIME fade-out, which has no fill,
	 * timeTwo must be hidden explicitly or it would draw again at full opacity.
	 */
	public void afterTime()
	{
		if(prevState==AnimatingReminderLayout.TIMEDATE)
		{
			time.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		}
		else if(prevState==AnimatingReminderLayout.TWOTIME)
		{
			time.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			timeTwo.setVisibility(TextView.INVISIBLE);
		}
	}
	
	/**
	 * From TIME it shows the faded-in timeTwo. From TWOTIMEDATE it restores this layout's right
	 * margin (17 passed through AndroidUtils.convertToPix) and replaces the move offsets with zero
	 * margins and right gravity.
	 */
	public void afterTimeTwo()
	{
		if(prevState==AnimatingReminderLayout.TIME)
		{
			timeTwo.setVisibility(TextView.VISIBLE);
		}
		else if(prevState==AnimatingReminderLayout.TWOTIMEDATE)
		{
			((MarginLayoutParams)this.getLayoutParams()).rightMargin = AndroidUtils.convertToPix(getContext(), 17);
			((FrameLayout.LayoutParams)time.getLayoutParams()).leftMargin = 0;
			((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).leftMargin = 0;
			((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).gravity = Gravity.RIGHT;	
		}
	}
	
	
	/**
	 * The column width is recomputed with the same formula as switchToTimeDate, so the final
	 * widths match the animation targets.
	 */
	public void afterTimeDate()
	{
		float divideWidthf = getWidth()/3.0f - getWidth()/100.0f*2;
		int divideWidth = Math.round(divideWidthf);
		if(prevState==AnimatingReminderLayout.TIME)
		{
			time.getLayoutParams().width = divideWidth;
			time.setVisibility(TextView.VISIBLE);
			startDate.setVisibility(TextView.VISIBLE);
			endDate.setVisibility(TextView.VISIBLE);
		}
		else if(prevState==AnimatingReminderLayout.TWOTIMEDATE)
		{
			time.getLayoutParams().width = divideWidth;
			time.setVisibility(TextView.VISIBLE);
			((FrameLayout.LayoutParams)time.getLayoutParams()).rightMargin = 0;
			
			startDate.setVisibility(TextView.VISIBLE);
			endDate.setVisibility(TextView.VISIBLE);
			
			timeTwo.setVisibility(TextView.INVISIBLE);
			
			((FrameLayout.LayoutParams)time.getLayoutParams()).leftMargin = 0;
			((FrameLayout.LayoutParams)time.getLayoutParams()).gravity = Gravity.RIGHT;
			startDate.getLayoutParams().width = divideWidth;
			endDate.getLayoutParams().width = divideWidth;
			
			((FrameLayout.LayoutParams)time.getLayoutParams()).leftMargin = 0;
			((FrameLayout.LayoutParams)startDate.getLayoutParams()).leftMargin = 0;
		}
	}
	
	/**
	 * The column sizes are computed against the width minus the restored right margin. Example: if
	 * convertToPix returned 50 at width 1000, actualWidth is 950, percentChange 19, divideWidth
	 * Math.round(218.5) = 219, marginExtra 25, and time's leftMargin becomes 488.
	 */
	public void afterTimeTwoDate()
	{
		int actualWidth = getWidth()-AndroidUtils.convertToPix(getContext(), 17);
		int percentChange = (int) (actualWidth/100.0f*2f);
		float divideWidthf = actualWidth/4.0f - percentChange;
		int divideWidth = Math.round(divideWidthf);
		int marginExtra = percentChange*4/3;
		
		if(prevState==AnimatingReminderLayout.TWOTIME)
		{
			((FrameLayout.LayoutParams)time.getLayoutParams()).leftMargin = (divideWidth+marginExtra)*2;
			
			startDate.setVisibility(TextView.VISIBLE);
			endDate.setVisibility(TextView.VISIBLE);
			
			((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).gravity = Gravity.RIGHT;
			((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).leftMargin = 0;
		}
		else if(prevState==AnimatingReminderLayout.TIMEDATE)
		{
			((MarginLayoutParams)this.getLayoutParams()).rightMargin = AndroidUtils.convertToPix(getContext(), 17);
			time.getLayoutParams().width = divideWidth;
			((FrameLayout.LayoutParams)time.getLayoutParams()).leftMargin = (divideWidth+marginExtra)*2;
			
			((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).rightMargin = 0;
			timeTwo.getLayoutParams().width = divideWidth;
			timeTwo.setVisibility(TextView.VISIBLE);
			((FrameLayout.LayoutParams)timeTwo.getLayoutParams()).gravity = Gravity.RIGHT;
			
			startDate.getLayoutParams().width = divideWidth;
			endDate.getLayoutParams().width = divideWidth;
			((FrameLayout.LayoutParams)endDate.getLayoutParams()).leftMargin = divideWidth+marginExtra;
		}
		
	}
	
	/**
	 * Hints are applied to the text views only in init; the setters store the string and do not
	 * change the displayed text.
	 */
	public String getTimeHint()
	{
		return timeHint;
	}
	
	public void setTimeHint(String hint)
	{
		timeHint = hint;
	}
	
	public String getTimeTwoHint()
	{
		return timeTwoHint;
	}
	
	public void setTimeTwoHint(String hint)
	{
		timeTwoHint = hint;
	}
	
	public TextView getTime()
	{
		return time;
	}
	
	/**
	 * This replaces the reference only. The new view is not added as a child, and the old one
	 * stays in the layout.
	 */
	public void setTime(TextView toSet)
	{
		time = toSet;
	}
	
	public TextView getTimeTwo()
	{
		return timeTwo;
	}
	
	public void setTimeTwo(TextView toSet)
	{
		timeTwo = toSet;
	}

	public TextView getStartDate() {
		return startDate;
	}

	public void setStartDate(TextView startDate) {
		this.startDate = startDate;
	}

	public TextView getEndDate() {
		return endDate;
	}

	public void setEndDate(TextView endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Any previous listener on the animation is replaced. Only the end callback does work: it
	 * finishes the switch through afterSwitch.
	 */
	void setAnimationListener(Animation animation)
	{
		animation.setAnimationListener(new Animation.AnimationListener() 
		{
			
			@Override
			public void onAnimationStart(Animation anim) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation anim) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation anim) {
				afterSwitch();
			}
		});
	}

	/**
	 * Only delegates to FrameLayout; it does not call afterSwitch.
	 */
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}
}
