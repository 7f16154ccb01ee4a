package com.valvovik.app.connkeep;

public final class R {
  private R() {}
}
