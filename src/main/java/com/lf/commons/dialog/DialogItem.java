package com.lf.commons.dialog;

import com.lf.commons.settings.Settings;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * A page shown inside a CommonDialog. Items form a tree through addChild, getParent and
 * getChildren, and are bound to their dialog through setDialog.
 */
public interface DialogItem {

	String getTitle();
	String getDescription();
	
	ImageIcon getIcon();
	
	/**
	 * la jcomponent che verrà mostrata e editata nel <b>dialog</b>
	 * 
	 * ripetute chiamate a metodo restituiscono sprego di risorse
	 * 
	 * (suggeriamo di creare come attributo del dialog item e di restituire quello)
	 * 
	 * @return Component layout pannello da mostrare nel dialog
	 */
	Component getComponent();
	
	/**
	 * assegna abstract dialog contenitore al dialog item
	 * 
	 */
	void setDialog(CommonDialog dialog);
	
	/**
	 * update view con dati
	 */
	void update();

	/**
	 * riposiziona (raise up) il panel layout
	 */
	void show();
	
	/**
	 * nasconde o riporta in background panel layout
	 */
	void hide();
	
	/**
	 * pulisce oggetto e dismette risorse allocate
	 */
	void dispose();
	
	/**
	 * Un padre ha figli
	 * 
	 * i figli identitavamente hanno un dialog padre
	 */
	void addChild(DialogItem figlio);
	
	/**
	 * Parent and children relations are set through addChild on the parent.
	 */
	DialogItem getParent();
	
	/**
	 * Callers get an array, so the tree cannot be changed through it.
	 */
	DialogItem[] getChildren();
	
	/**
	 * se null valori non oggetto da visualizzare e ok/reset
	 * 
	 * sono validi ma disablitato ok
	 * 
	 * altrimenti dati oggetto da editare
	 * 
	 * @return Settings dati oggetto da visualizzare
	 */
	Settings getModel();
}
