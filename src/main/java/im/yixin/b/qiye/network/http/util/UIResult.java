package im.yixin.b.qiye.network.http.util;

/**
 * The outcome of a request as a screen observes it: Success carries the data, Failure the message
 * to show.
 */
public abstract class UIResult<T> {

    public static class Success<T> extends UIResult<T> {
        private final T data;

        public Success(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public static class Failure<T> extends UIResult<T> {
        private final int errorCode;
        private final String errorMsg;

        public Failure(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
