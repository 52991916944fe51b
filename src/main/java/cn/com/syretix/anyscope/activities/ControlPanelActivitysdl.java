package cn.com.syretix.anyscope.activities;

/** The network player under the name that HomeActivity opens it by. */
public class ControlPanelActivitysdl extends ControlPanelActivity {
}
