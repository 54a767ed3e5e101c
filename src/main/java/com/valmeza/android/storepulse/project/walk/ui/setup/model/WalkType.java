package com.valmeza.android.storepulse.project.walk.ui.setup.model;

import com.valmeza.android.storepulse.project.walk.FormModel;

/**
 * A walk type offered when a store walk is set up: one of the walk models kept under preference
 * "28".
 */
public class WalkType extends FormModel {
}
