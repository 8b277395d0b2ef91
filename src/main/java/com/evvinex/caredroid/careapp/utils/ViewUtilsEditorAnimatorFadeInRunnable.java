/*
 * Fades a view in over 200 ms after a 200 ms delay, while the views laid out below it slide down
 * from one view height above. All of it plays as one set through the editor's shared runner, which
 * then tracks it as the current animation. The height is read when the runnable runs, so it needs
 * to run after the view has been laid out.
 */
package com.evvinex.caredroid.careapp.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class ViewUtilsEditorAnimatorFadeInRunnable implements Runnable {
    private View view;
    private ViewUtils.EditorAnimator editor;

    ViewUtilsEditorAnimatorFadeInRunnable(View view, ViewUtils.EditorAnimator editor) {
        super();
        this.view = view;
        this.editor = editor;
    }

    @Override
    public void run() {
        int viewHeight = view.getHeight();

        List<Animator> animators = new ArrayList<Animator>();

        // Prepare translation animations
        List<View> siblings = ViewUtils.EditorAnimator.getSiblingsBelow(view);
        // Siblings start at minus the view height, so for a 120 px view they begin 120 px up.
        ViewUtils.EditorAnimator.addTranslationToZeroAnimators(animators, siblings, -viewHeight, 0, 0, 200);

        // Fade in the view
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        alphaAnimator.setDuration(200);
        alphaAnimator.setStartDelay(200);
        animators.add(alphaAnimator);


        // Run all animations together
        editor.runner.playAll(animators);
    }

}
