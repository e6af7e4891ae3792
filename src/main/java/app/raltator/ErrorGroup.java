/*
 * Holds the group number that ApiException multiplies by 100.
 */
package app.raltator;

public final class ErrorGroup {
	int value;
	
	private ErrorGroup(){
		value = 0;
	}
	
	ErrorGroup(int value){
		this.value = value;
	}
}
