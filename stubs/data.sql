-- A little sample data for app EDT.
INSERT INTO other_info VALUES ('EDT', 'tips@example.com', '+10000000000', 'https://wa.me/10000000000');
INSERT INTO new_sections (app, title, link) VALUES ('EDT', 'Over 2.5 goals', 'https://example.com/over'), ('EDT', 'Both teams score', 'https://example.com/btts');
INSERT INTO notifications (app, message, timestamp) VALUES ('EDT', 'VIP slots are open', '2026-12-01 09:00:00'), ('EDT', 'Yesterday''s draw WON', '2026-12-02 09:00:00');
INSERT INTO version_info VALUES ('EDT', 11, 0);
INSERT INTO headers VALUES ('EDT', 1, 'DAILY FREE', 'ODDS 2 TO 5', 'PLAY RESPONSIBLY'), ('EDT', 4, 'VIP CORRECT SCORE', 'FULL TIME', ''), ('EDT', 5, 'VIP FULL TIME DRAW', '', '');
INSERT INTO content_table (app, type_id, content) VALUES
    ('EDT', 1, 'Arsenal VS. Chelsea: over 1.5 WON'), ('EDT', 1, 'Lyon VS Nice: home win'),
    ('EDT', 4, 'Inter VS Milan 1:1 BOOM'), ('EDT', 4, 'Porto VS Braga 2:1 POSTPONED'),
    ('EDT', 5, 'Ajax VS PSV X WON');
