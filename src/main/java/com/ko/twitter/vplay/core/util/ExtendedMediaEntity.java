/*
 * Extends MediaEntity with video duration and aspect-ratio accessors, plus a serializable Variant
 * that describes one encoding by bitrate, content type and URL.
 */
package com.ko.twitter.vplay.core.util;

import com.ko.twitter.vplay.core.MediaEntity;

import java.io.Serializable;

public interface ExtendedMediaEntity extends MediaEntity
{
   public long getVideoDurationMillis();
   public int getVideoAspectRatioWidth();
   public int getVideoAspectRatioHeight();

   public static interface Variant extends Serializable
   {
      public int getBitrate();
      public String getContentType();
      public String getUrl();
   }
}
