package stubserver;

/** Part of the stand-in server (stands in for the platform's TCP center): one client connection. */
public final class TcpSession {
    /** The login body ("1,&lt;uid&gt;" company, "2,&lt;vehicle id&gt;" personal) once logged in, else null. */
    public String login;
}
