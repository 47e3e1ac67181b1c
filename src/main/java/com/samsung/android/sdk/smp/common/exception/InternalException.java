/*
 * Groups the library's checked exception types as static nested classes of one holder class, which
 * itself declares nothing else. Most carry no message. WrongMarketingDataException and
 * ImageDecodingException can optionally pass a message to Exception. BuildClientsException keeps
 * an error code and message in its own fields.
 */
package com.samsung.android.sdk.smp.common.exception;

public class InternalException {

    public static class InvalidDataException extends Exception {}

    public static class InvalidArgumentException extends Exception {}

    public static class DBException extends Exception {}

    public static class LocaleNotMatchException extends Exception {}

    public static class IllegalPushChannelException extends Exception {}

    public static class NotSupportedTypeException extends Exception {}

    public static class WrongMarketingDataException extends Exception {
        public WrongMarketingDataException() {}

        public WrongMarketingDataException(String message) {
            super(message);
        }
    }

    public static class ImageDecodingException extends Exception {
        public ImageDecodingException() {}

        public ImageDecodingException(String message) {
            super(message);
        }
    }

    public static class BuildClientsException extends Exception {
        private String mErrorCode;
        private String mErrorMessage;

        /**
         * Neither argument is passed to super, so getMessage() on this exception returns null;
         * callers must read getErrorCode() and getErrorMessage() instead.
         */
        public BuildClientsException(String errorCode, String errorMessage) {
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
        }

        public String getErrorCode() {
            return mErrorCode;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }
    }

    public static class AppIconNotfoundException extends Exception {}

    public static class DisplayErrorDueToDoNotDisturbTimeException extends Exception {}

}
