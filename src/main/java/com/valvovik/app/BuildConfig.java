package com.valvovik.app;

public final class BuildConfig {}
