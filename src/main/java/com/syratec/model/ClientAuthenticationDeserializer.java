/*
 * Reads one credentials object as a tree and binds it to the concrete subclass chosen by its
 * strategy text.
 */
package com.syratec.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.node.TextNode;
import com.syratec.AuthenticationStrategy;

import java.io.IOException;

public class ClientAuthenticationDeserializer extends JsonDeserializer<AbstractClientAuthentication> {

    @Override
    public AbstractClientAuthentication deserialize(JsonParser parser, DeserializationContext context) throws IOException, JsonProcessingException {
        TreeNode credentialsNode = parser.readValueAsTree();
        // strategy must be present and a JSON string, otherwise the lookup or cast fails before
        // any dispatch.
        String strategyAsString = ((TextNode) credentialsNode.get("strategy")).asText();

        AuthenticationStrategy strategy = AuthenticationStrategy.fromString(strategyAsString);
        // Only MS_AZURE_CERTIFICATE and BASIC are bound; any other parsed strategy raises
        // IllegalArgumentException naming the raw text.
        if (strategy == AuthenticationStrategy.MS_AZURE_CERTIFICATE) {
            // The buffered tree is converted by the parser's codec, so the whole object is still
            // available after strategy was read.
            return parser.getCodec().treeToValue(credentialsNode, CertificateClientAuthentication.class);
        } else if (strategy == AuthenticationStrategy.BASIC) {
            return parser.getCodec().treeToValue(credentialsNode, BasicClientAuthentication.class);
        } else {
            throw new IllegalArgumentException("Unsupported strategy: " + strategyAsString);
        }
    }
}
