// Stand-in for dsbridge (wendu.dsbridge, JitPack only): the reply channel of an async JS call.
package wendu.dsbridge;

/** Reply of an async @JavascriptInterface method: complete ends the call, setProgressData sends an intermediate value. */
public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
