/*
 * Draws the engine's elapsed time as a small transparent digital readout on its own surface,
 * redrawn by a background thread. The thread is created in surfaceCreated and stopped in
 * surfaceDestroyed. In between, engine events call start and pause, which switch it between
 * redrawing every 100 ms and waiting indefinitely; the run and pause flags are shared with it
 * under its lock and condition. The widget is visible only while a circuit project is open.
 */
package org.jalratec.droidtesla;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.engine.EngineEvent;
import org.jalratec.droidtesla.engine.EngineListener;
import org.jalratec.droidtesla.engine.TMath;

public class TimerWidget extends SurfaceView implements SurfaceHolder.Callback, ActivityLifeCycleCallback, EngineListener{

	private TimerThred thread;
	private int WIDTH = 100;
	private int HEIGHT = 30;
	private int time_x = 100;
	private int time_y = 30;
	private int time_y2 = 30;
	private Paint paint = new Paint();
	private Paint bacground = new Paint();
	private SurfaceHolder holder;
	String orientation = "";
	private DecimalFormat decim = new DecimalFormat("000.00");
	
	public TimerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@Subscribe
	public void projectTypeOpened(ProjectTypeOpened event) {
		setVisibility(event.mCircuit ? View.VISIBLE : View.GONE);
	}
	private void init(Context context, AttributeSet attrs) {
		setFocusable(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);
		float scale = getContext().getResources().getDisplayMetrics().density;
		int textSize = 17;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimerWidget);
		orientation = typedArray.getString(0);
		if("portrait".equals(orientation)){
			WIDTH = (int)(45*scale);
			HEIGHT = WIDTH;
			time_x = WIDTH/2;
			time_y = HEIGHT/2 - (int)(5*scale);
			time_y2 = (int)(time_y + 17*scale);
			
		} else {
			WIDTH = (int)(100*scale);
			HEIGHT = (int)(45*scale);
			time_x = WIDTH/2;
			time_y = HEIGHT/2 + (int)(12*scale);
			textSize = 18;
		}
		// Skipped when rendered in a layout editor preview.
		if(!isInEditMode()){
			Typeface font = Typeface.createFromAsset(getContext().getAssets(), "ds-digital-bold.ttf");
			paint.setTypeface(font);
			paint.setTextSize(textSize*scale);
			paint.setTextAlign(Paint.Align.CENTER);
			bacground.setColor(Color.TRANSPARENT);
			paint.setColor(getResources().getColor(R.color.color_timer));
			setZOrderOnTop(true);
			setVisibility(TApp.getTApp().isCircuit() ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		doDraw(canvas);
	}
	private void doDraw(Canvas canvas){
		if(canvas == null) return;
		// The surface is transparent, so the previous frame is cleared before drawing.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		try {
			TMath.FormatedValue valueUnit = TMath.getValueUnit(Engine.getInstance().time(), "s", 3);
			// The formatted value is parsed back in the default locale and reformatted to the
			// fixed 000.00 pattern, with a decimal comma turned into a dot, so a formatted 1.5
			// becomes 001.50; any failure draws 000.00 instead.
			double time = NumberFormat.getInstance().parse(valueUnit.getFormated()).doubleValue();
			String text = decim.format(time).replace(',', '.').trim();
			if("portrait".equals(orientation)){
				canvas.drawText(text, time_x, time_y, paint);
				String unit = valueUnit.getUnit();
				if(!TextUtils.isEmpty(unit)){
					canvas.drawText(unit + "s", time_x, time_y2, paint);
				}
			} else {
				canvas.drawText(String.format("%s %ss   ", text, valueUnit.getUnit()), time_x, time_y, paint);
			}
		} catch (Throwable e) {
			canvas.drawText("000.00 ", time_x, time_y, paint);
		}
	}
	//Public Methods
	public void start(){
		if(thread == null)
			return;
		thread.lock.lock();
		try {
			// Signalling wakes a thread blocked in its indefinite wait, so the 100 ms cycle starts
			// at once.
			thread.pause = false;
			thread.condition.signal();
		} finally {
			thread.lock.unlock();
		}
	}
	
	public void pause(){
		if(thread == null)
			return;
		thread.lock.lock();
		try {
			// No signal is needed: the thread sees the flag after its current timed wait and then
			// blocks.
			thread.pause = true;
		} finally {
			thread.lock.unlock();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		thread = new TimerThred();
		thread.run = true;
		// A new thread is made for each surface; it starts paused unless the engine is already
		// running, but it always draws one frame first.
		thread.pause = !Engine.getInstance().isStarted();
		thread.setName("TeslaTimerThred=" + thread.getName());
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(thread == null)
			return;
		boolean retry = true;
		thread.lock.lock();
		try{
			// Setting run and signalling under the lock means the thread can't miss the signal
			// between its check and its wait; join is retried on interruption so the method
			// returns only once the thread has stopped.
			thread.run = false;
			thread.condition.signal();
		} finally {
			thread.lock.unlock();
		}
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private class TimerThred extends Thread{
		
		boolean pause = true;
		boolean run = true;
		private final ReentrantLock lock = new ReentrantLock();
		private final Condition condition = lock.newCondition();
		
		@Override
		public void run() {
			try{
				for(;run;){
					try{
						lock.lock();
						try{
							if(run){
								Canvas canvas = holder.lockCanvas(null);
								doDraw(canvas);
								if(canvas != null){
									holder.unlockCanvasAndPost(canvas);
								}
								try{
									if(pause){
										condition.await();
									} else {
										// About ten redraws per second while running; a signal
										// ends the wait early.
										condition.await(100, TimeUnit.MILLISECONDS);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						} finally{
							lock.unlock();
						}
					} catch(Exception e){
						// Any exception in a cycle ends the thread.
						break;
					}
				}
			} catch(Exception e){
				
			}
		}
	}

	@Override
	public void afterViews(Activity activity) {
		Engine.getInstance().addEngineListener(this);
		TApp.getTApp().registerOnBus(this);
	}

	@Override
	public void onDestroy(Activity activity) {
		Engine.getInstance().removeEngineListener(this);
		TApp.getTApp().unregisterFromBus(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		
	}

	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onRestart(Activity activity) {
		
	}

	@Override
	public void onResume(Activity activity) {
		
	}

	@Override
	public void onStart(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void engineEvent(EngineEvent e) {
		// An engine start resumes redrawing; a stop or an error pauses it, leaving the last time
		// on screen.
		switch(e.getType()){
			case STARTED:
				start();
				break;
			case ERROR:
			case STOPED:
				pause();
				break;
		}
	}


}
