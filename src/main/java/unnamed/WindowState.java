/*
 * Value holder for an ExoPlayer Timeline.Window and three integer indices (window, period and
 * next), all set once in the constructor.
 */
package unnamed;

import com.google.android.exoplayer2.Timeline;

public class WindowState {

  public final int windowIndex;
  public final int periodIndex;
  public final int nextIndex;
  /** The {@link Timeline.Window} instance with window information. */
  public final Timeline.Window window;

  public WindowState(int windowIndex, int periodIndex, int nextIndex, Timeline.Window window) {
    this.windowIndex = windowIndex;
    this.periodIndex = periodIndex;
    this.nextIndex = nextIndex;
    this.window = window;
  }
}
