/*
 * Selects whether an image is fetched over HTTP or loaded locally.
 */
package com.albenia.tools.image.load.impl;

public enum ImageLoadType {

	LOADHTTP ( 0 ),
	LOADLOCAL ( 1 );
	
    private int id;
	
	ImageLoadType( int id ){
		this.id = id;
	}

	public int getId() {
		return id;
	}
	

}
