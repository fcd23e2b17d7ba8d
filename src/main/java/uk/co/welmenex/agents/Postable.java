/*
 * The controller asks each agent for a post and skips it when null comes back.
 */
package uk.co.welmenex.agents;

interface Postable {
    PostObject getPost();
}
