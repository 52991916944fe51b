package cn.com.syretix.anyscope.widget.bwsocket;

/** A socket of another kind of device; HomeActivity keeps a field of it and uses no member. */
public class AYSocket {
}
