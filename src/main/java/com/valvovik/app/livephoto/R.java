package com.valvovik.app.livephoto;

public final class R {
  private R() {}
}
