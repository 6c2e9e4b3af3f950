/*
 * A button that starts or stops the simulation engine. Its start or stop icon is not changed on
 * click; it follows engine events, which arrive once afterViews registers this button as an engine
 * listener and on the bus. The button is shown only for circuit projects, checked at construction
 * and on each ProjectTypeOpened event. onDestroy undoes both registrations.
 */
package org.jalratec.droidtesla.commands.toolbar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import org.jalratec.droidtesla.ActivityLifeCycleCallback;
import org.jalratec.droidtesla.ProjectTypeOpened;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.engine.EngineEvent;
import org.jalratec.droidtesla.engine.EngineListener;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.visual.WidgetSelectionEvent;

public class CommandStartStop extends ButtonCommand implements ActivityLifeCycleCallback,EngineListener {
  boolean show = false;

  public CommandStartStop(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public CommandStartStop(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CommandStartStop(Context context) {
    super(context);
    init();
  }

  private void init() {
    // The first icon mirrors the engine's state at construction, because events sent before
    // afterViews are not received.
    setIcon(Engine.getInstance().isStarted());
    setVisibility(TApp.getTApp().isCircuit() ? View.VISIBLE : View.GONE);
  }

  /**
   * true shows the stop icon for a running engine; false shows the start icon.
   */
  private void setIcon(boolean start) {
    if (start)
      setBackgroundResource(R.drawable.dr_stop);
    else
      setBackgroundResource(R.drawable.dr_start);
  }

  @Subscribe
  public void projectTypeOpened(ProjectTypeOpened e) {
    setVisibility(e.mCircuit ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClick(View v) {
    if (Engine.getInstance().isStarted()) {
      Engine.getInstance().stop();
    } else {
      // The selection is cleared so the run starts with nothing selected.
      TApp.getTApp().cancelSelection();
      Engine.getInstance().start();
    }
  }

  @Override
  public void widgetSelectionChanged(WidgetSelectionEvent e) {
  }

  @Override
  public void onCreate(Bundle savedInstance, Activity act) {
  }

  @Override
  public void afterViews(Activity act) {
    // Registering here lets engineEvent keep the icon in step with the engine.
    Engine.getInstance().addEngineListener(this);
    TApp.getTApp().registerOnBus(this);
  }

  @Override
  public void onDestroy(Activity act) {
    Engine.getInstance().removeEngineListener(this);
    TApp.getTApp().unregisterFromBus(this);
  }

  @Override
  public void onStart(Activity act) {
  }

  @Override
  public void onPause(Activity act) {
  }

  @Override
  public void onResume(Activity act) {
  }

  @Override
  public void onRestart(Activity act) {
  }

  @Override
  public void onStop(Activity act) {
  }

  @Override
  public void engineEvent(EngineEvent e) {
    switch (e.getType()) {
      case STARTED:
        setIcon(true);
        break;
      case STOPED:
        setIcon(false);
        break;
      // An error resets the icon to start and shows the engine's message as a long toast.
      case ERROR:
        setIcon(false);
        Util.instance().showNotifications(e.getMessage(), Toast.LENGTH_LONG);
        break;
    }
  }
}
