/*
 * Resolves string resources of the application's own package by name and caches both the id and
 * the text per name. getId and getString each call init first, which on first use reads the
 * resources and package name from the shared context holder; getString resolves uncached names
 * through getId.
 */
package com.landevia.android.player.cardboard;

import android.content.Context;
import android.content.res.Resources;

import com.landevia.zion.shared.ContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Used to access string-based resources.
 */
class ZionResources {
  private static final String DEFTYPE_STRING = "string";

  private static Resources sResources;
  private static Map<String, Integer> sIdCache;
  private static Map<String, String> sStringCache;
  private static String sPackageName;

  private ZionResources()
  {
  }

  private static void init()
  {
    // sResources doubles as the set-up flag.
    if (sResources == null) {
      sIdCache = new HashMap<String, Integer>();
      sStringCache = new HashMap<String, String>();

      Context context = ContextHolder.getContext();
      sResources = context.getResources();
      sPackageName = context.getPackageName();
    }
  }

  public static int getId(String name)
  {
    init();

    int id;

    if (sIdCache.containsKey(name)) {
      id = sIdCache.get(name);
    } else {
      // getIdentifier returns 0 when no such name exists, and that 0 is cached like any other id.
      id = sResources.getIdentifier(name, DEFTYPE_STRING, sPackageName);
      sIdCache.put(name, id);
    }

    return id;
  }

  public static String getString(String name)
  {
    init();

    String string;

    if (sStringCache.containsKey(name)) {
      string = sStringCache.get(name);
    } else {
      string = sResources.getString(getId(name));
      sStringCache.put(name, string);
    }

    return string;
  }
}
