// Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt here): the screen
// orientation given at init.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
