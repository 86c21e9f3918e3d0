// Stand-in for dsbridge (wendu.dsbridge, JitPack only): the answer of a page handler called from Java.
package wendu.dsbridge;

/** Receives what the page's handler returned. */
public interface OnReturnValue<T> {
    void onValue(T retValue);
}
