package com.calsalia.app.maia.feedback.ui.activity;

/**
 * <p>
 * Description 指南
 * </p>
 * 
 */
public class GuideActivity {}
