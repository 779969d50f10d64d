// Stand-in for the Easemob IM SDK's event listener type (com.easemob.EMEventListener); the stand-in sends no events.
package com.easemob;

public interface EMEventListener {
}
