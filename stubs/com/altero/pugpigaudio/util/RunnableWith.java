// Stand-in for the audio player library (the real one can't be had): its one-argument callback.
package com.altero.pugpigaudio.util;

public interface RunnableWith<T> {
    void run(T t);
}
