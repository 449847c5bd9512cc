package com.google.a.a.a;

import android.text.TextUtils;

import java.util.Map;

class ai implements Runnable {
  final ah c;
  final Map a;
  final long b;

  ai(ah owner, Map params, long time) {
    this.c = owner;
    this.a = params;
    this.b = time;
  }

  @Override
  public void run() {
    // Attach the client id to the hit.
    this.a.put("clientId", c.h);
    // All the work below is skipped when c.d is set or c.d(a) returns true.
    if (!c.d && !c.d(a)) {
      // Add the campaign if it exists; it is sent only once, so clear it afterwards.
      if (!TextUtils.isEmpty(c.g)) {
        this.a.put("campaign", c.g);
        c.g = null;
      }
        c.e(a);
        c.f(a);
        c.c(a);
      // at.a is given c.f together with the hit parameters, and its result is what gets passed to
      // c.j.a with time b.
      c.j.a(at.a(c.f, this.a), b, ah.access$2000(c, a), c.e);
    }
  }
}
