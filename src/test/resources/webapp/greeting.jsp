hello <%= request.getAttribute("who") %>
