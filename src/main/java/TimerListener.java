/**
 * A single callback; MenuScreen implements it to set the poster state to 4.
 */
public interface TimerListener {
    void onTimer();
}
