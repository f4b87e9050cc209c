package app.fish.view;

import android.graphics.Canvas;

import app.fish.model.FishState;

/**
 * One fish of the pond as the pond views drive it: drawn once per frame, sent toward a point, let
 * go again, paused and resumed.
 */
public interface Fish {
    void draw(Canvas canvas);

    FishState getFish();

    void flee(float specialX, float specialY);

    void aimAt(float x, float y);

    void wander();

    void pause();

    void resume();
}
