package com.vivo.mobilead.b;

/**
 * A network task; execute(tries) runs it.
 */
public abstract class HttpTask {

	/**
	 * Subclasses override this; the base version always throws UnsupportedOperationException.
	 */
	public Object execute(int tries) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has nothing to execute");
	}
}
