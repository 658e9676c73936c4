-- Example members for the stand-in of the app's server (stubs/WebServer.java).
INSERT INTO tblmember VALUES
    ('amina', 'Amina Ouedraogo', 'Female', 1990, 'Koudougou', 'Centre-Ouest', 'Burkina Faso', 'Farmer', '70112233', 'amina@example.com', 'Graduate', 'English'),
    ('issa', 'Issa Sawadogo', 'Homme', 1985, 'Ouahigouya', 'Nord', 'Burkina Faso', 'Chercheur', '76445566', 'issa@example.com', 'Études supérieures', 'Français');
