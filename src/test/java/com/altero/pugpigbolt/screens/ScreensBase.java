package com.altero.pugpigbolt.screens;

import com.altero.pugpigbolt.AppTestBase;

import org.junit.Before;

/** The content server with the catalog loaded for each test. */
public abstract class ScreensBase extends AppTestBase {

    @Before
    public void startServer() throws Exception {
        serve();
    }
}
