/*
 * Checked IOException for failed HTTP requests; the int-only constructor builds its message from
 * the status code, the others take the message unchanged.
 */
package app.image.codec;

import java.io.IOException;


final public class HttpException extends IOException {

    public static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message, null);
    }

    public HttpException(int statusCode) {
        super("Http request failed with status code: " + statusCode, null);
    }

    public HttpException(String message, int statusCode) {
        super(message, null);
    }
}
