package com.ko.twitter.vplay.core;

/**
 * A media item (photo or video) attached to a tweet. ExtendedMediaEntity adds the video details.
 */
public interface MediaEntity {
}
