// Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt here): thrown for
// a call made without an activity.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
