package com.music.hero;

/** No ad over RequestPermActivity; an AdAwareActivity decides for itself. */
public class DefaultActivityFilter implements ActivityFilter {
}
