/*
 * Exposes the face capture activity under this package with no added behaviour.
 */
package com.rennevan;

import rennevan.ui.face.FaceCaptureActivity;

public class FaceActivity extends FaceCaptureActivity {}
