/*
 * Abstract base for the agents, adding nothing beyond the Postable contract.
 */
package uk.co.welmenex.agents;

public abstract class DataAgent implements Postable {
    
}
