/* Part of the backend replacement (stubs/server): the web pages the app opens in its web view:
 * the booking and cash back pages, about, terms, privacy, and the email verification link. */
package server;

import com.fasterxml.jackson.databind.JsonNode;

class Pages {
    private Pages() { }

    static void register(final BackendServer s) {
        Http h = s.http;
        h.page("/commerce/widget", r -> {
            String target = r.param("target", "hotel");
            StringBuilder html = new StringBuilder("<h1>Book a " + (target.equals("flight") ? "flight" : "hotel") + "</h1><ul>");
            for (JsonNode group : s.ref.path("cashBackPartnerGroups")) {
                if (!group.path("name").asText().toLowerCase().startsWith(target)) continue;
                for (JsonNode partner : group.path("partners")) {
                    html.append("<li>").append(partner.path("name").asText()).append(": ").append(partner.path("desc").asText())
                            .append(", ").append(partner.path("formattedCashBackRate").asText()).append(" cash back</li>");
                }
            }
            return html.append("</ul>").toString();
        });
        h.page("/cashBack/page", r -> {
            StringBuilder html = new StringBuilder("<h1>Cash back</h1><p>Book with a partner, then ask for your cash back in the app.</p>");
            for (JsonNode group : s.ref.path("cashBackPartnerGroups")) {
                html.append("<h2>").append(group.path("name").asText()).append("</h2><ul>");
                for (JsonNode partner : group.path("partners")) {
                    html.append("<li>").append(partner.path("name").asText()).append(" ").append(partner.path("formattedCashBackRate").asText()).append("</li>");
                }
                html.append("</ul>");
            }
            return html.toString();
        });
        h.page("/mobile/service", r -> "<h1>About</h1><p>Plan trips day by day, find places, and share what you saw.</p>");
        h.page("/ajax/term", r -> "<h1>Terms of service</h1><p>Use the service to plan and share travels. What you post stays yours;"
                + " you let others see what you publish.</p>");
        h.page("/ajax/privacyPolicy", r -> "<h1>Privacy policy</h1><p>We keep your email, nickname and what you post to run the service.</p>");
        h.page("/ajax/policy", r -> "<h1>Collection of personal data</h1><p>Email and nickname are needed to sign up.</p>");
        h.page("/ajax/policyOptional", r -> "<h1>Optional personal data</h1><p>A profile picture and a homepage are optional.</p>");
        h.page("/ajax/verifyingEmail", r -> "<p>" + Routes.verify(s, r) + "</p>");
    }
}
