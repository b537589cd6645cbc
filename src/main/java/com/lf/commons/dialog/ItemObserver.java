package com.lf.commons.dialog;

/**
 * Receives the lifecycle events of a DialogItem: attach, detach, show, hide and close.
 */
public interface ItemObserver {

	void onAttach(DialogItem oggetto);
	void onDetach(DialogItem oggetto);
	
	/**
	 * applica handling al layout associato all'oggetto (attacco / distacco da componente)
	 */
	void onShow(DialogItem oggetto);

	void onHide(DialogItem oggetto);

	void onClose(DialogItem item);
}
