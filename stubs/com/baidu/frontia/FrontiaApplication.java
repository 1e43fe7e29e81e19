// Stand-in for Baidu Frontia's FrontiaApplication: the Application base class of apps using
// Frontia; no Frontia plugin is loaded here.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
