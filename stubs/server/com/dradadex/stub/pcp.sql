-- Data of the servers' stand-in (see StubServer) for its pcp actions.

-- a principal's marketing information for its dealers (promotions, launches), shown on its dashboard
CREATE TABLE marketing_info (id INT AUTO_INCREMENT PRIMARY KEY, principal_id INT, name VARCHAR(80),
  description VARCHAR(400), start_date DATE, end_date DATE);
INSERT INTO marketing_info (principal_id, name, description, start_date, end_date) VALUES
  (1, 'Alpha Pro launch', 'The Alpha Pro arrives in stores. Demo units go to every Gold dealer.', DATE '2026-04-01', DATE '2026-04-30'),
  (1, 'Year-end promo', 'Double points on all Alpha smartphones sold to customers.', DATE '2026-11-01', DATE '2026-12-31'),
  (1, 'Tablet bundle', 'Each Alpha Tab Max comes with a free Alpha Charger.', DATE '2026-07-01', DATE '2026-08-31'),
  (2, 'Back to school', 'Beta Book Air at a special dealer price.', DATE '2026-01-01', DATE '2026-02-28');
